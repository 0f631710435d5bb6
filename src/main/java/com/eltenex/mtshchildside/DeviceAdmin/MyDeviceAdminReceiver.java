package com.eltenex.mtshchildside.DeviceAdmin;

import android.app.admin.DeviceAdminReceiver;

/** Device admin with the force-lock policy (res/xml/device_admin.xml), so the phone can be locked. */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}

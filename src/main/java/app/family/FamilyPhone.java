package app.family;

/**
 * One family contact from the server list. specialStatus 1 marks a key number.
 */
public class FamilyPhone {
    public String name;// 亲人名字
    public String phoneNumber;// 亲人电话
    public int specialStatus; // 是否是关键号码 1-是 / 0-否
}

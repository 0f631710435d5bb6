#!/usr/bin/env python3
"""Stand-in for the parent's server (the real one is not part of this project).

Answers every call of the app's server API (app.net.ApiClient, under AppConfig.baseUrl + "api/") from a state loaded from a JSON
file at start; POSTs change it in memory (the file is not rewritten). Python 3 standard library only.

    python3 stubs/server.py [state.json] [port]      (defaults: stubs/state.json, 8090; binds 127.0.0.1)

Playing the parent: GET /api/parent shows the whole state (with the records of bind, sos, unlock, apps
and sync calls); POST /api/parent with a JSON object merges it into the state (a dict value is merged one
level deep, e.g. {"user": {"guardian_level": 1}}, anything else replaces the key).
In "home", start/end values below 86400 are seconds after today's local midnight and are sent as epoch
seconds. Web pages for the app's web view: /, /usage.html, /qa.html, /eula.html, /privacy.html,
/download.html (and /download_code.png, its placeholder QR image).
"""
import html, json, os, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

STATE_FILE = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'state.json')
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8090
with open(STATE_FILE, encoding='utf-8') as f:
    state = json.load(f)
state.setdefault('records', {})
lock = threading.Lock()

GETS = {'user/info': 'user', 'family': 'family', 'plan': 'plan', 'safezone': 'safezone', 'sos': 'sos', 'update': 'update'}
RECORDED = ('sos', 'unlock', 'apps', 'sync')

PAGES = {
    '': ('孩子守护', '<p>家长守护服务（本机替身服务器）。</p>'),
    'qa.html': ('帮助反馈', '<h3>为什么有些应用打不开？</h3><p>家长把它设为了禁用应用，或今天的可用时间已用完。</p>'
                '<h3>怎么申请解锁？</h3><p>在锁屏页点“申请解锁”，家长会收到请求。</p>'),
    'download.html': ('下载', '<p>家长端与孩子端的安装包由家长的服务器提供（本机替身没有安装包）。</p>'),
    'eula.html': ('用户服务协议', '<p>本应用帮助家长管理孩子手机的使用时间。使用即表示同意家长对本机的管理设置。</p>'),
    'privacy.html': ('隐私协议', '<p>本应用向家长的服务器发送：已安装应用列表、今日各应用使用时长、呼救时的位置。不用于其他用途。</p>'),
}


def png(w=120, h=120):
    """A plain grey square: placeholder for the parent app's download QR code."""
    raw = b''.join(b'\0' + b'\x88\x88\x88' * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def today_times(v, midnight):
    """Copy of v with start/end below 86400 turned into epoch seconds of today."""
    if isinstance(v, list):
        return [today_times(x, midnight) for x in v]
    if isinstance(v, dict):
        return {k: (x + midnight if k in ('start', 'end') and isinstance(x, int) and x < 86400
                    else today_times(x, midnight)) for k, x in v.items()}
    return v


def usage_page():
    return ('<p id="device"></p><script>function setDeviceId(id) {'
            'document.getElementById("device").textContent = "本机：" + id; }</script>') + usage_table()


def usage_table():
    syncs = state['records'].get('sync') or []
    if not syncs:
        return '<p>还没有同步过使用数据。</p>'
    last = syncs[-1]
    rows = ''.join('<tr><td>%s</td><td>%d分钟</td></tr>' % (html.escape(str(u.get('name', ''))), int(u.get('used_time', 0)) // 60000)
                   for u in last.get('usage', []))
    return '<p>最近同步：%s</p><table border="1" cellpadding="4"><tr><th>应用</th><th>今日使用</th></tr>%s</table>' % (
        time.strftime('%Y-%m-%d %H:%M', time.localtime(last['time'])), rows)


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, code=1, data=None, msg='ok', status=200):
        body = json.dumps({'code': code, 'msg': msg, 'data': {} if data is None else data}, ensure_ascii=False)
        self.send(status, body.encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path.lstrip('/'), parse_qs(url.query)
        with lock:
            if path.startswith('api/'):
                api = path[4:]
                if api in GETS:
                    return self.answer(data=state.get(GETS[api], {}))
                if api == 'home':
                    plan = state.get('home', {}).get(query.get('type', [''])[0])
                    if plan is None:
                        return self.answer(0, msg='未知的计划类型')
                    t = time.localtime()
                    midnight = int(time.mktime((t.tm_year, t.tm_mon, t.tm_mday, 0, 0, 0, 0, 0, -1)))
                    return self.answer(data=today_times(plan, midnight))
                if api == 'parent':
                    return self.answer(data=state)
                return self.answer(0, msg='not found', status=404)
            if path == 'download_code.png':
                return self.send(200, png(), 'image/png')
            if path == 'usage.html':
                title, content = '使用统计', usage_page()
            elif path in PAGES:
                title, content = PAGES[path]
            else:
                return self.send(404, b'not found', 'text/plain')
        page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
                '<title>%s</title></head><body style="color:#333;background:#fff"><h2>%s</h2>%s</body></html>') % (title, title, content)
        self.send(200, page.encode('utf-8'), 'text/html; charset=utf-8')

    def do_POST(self):
        api = urlsplit(self.path).path.lstrip('/')[4:] if self.path.startswith('/api/') else ''
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
            assert isinstance(body, dict)
        except (ValueError, AssertionError):
            return self.answer(0, msg='请求不是JSON对象', status=400)
        with lock:
            if api == 'parent':
                for k, v in body.items():
                    if isinstance(v, dict) and isinstance(state.get(k), dict):
                        state[k].update(v)
                    else:
                        state[k] = v
                return self.answer(data=state)
            if api == 'bind':
                if str(body.get('code', '')) != str(state.get('bind_code')):
                    return self.answer(0, msg='绑定码错误')
                state.setdefault('user', {})['is_bind'] = 1
            elif api not in RECORDED:
                return self.answer(0, msg='not found', status=404)
            entry = {'device_id': body.pop('device_id', ''), 'time': int(time.time())}
            entry.update(body)
            state['records'].setdefault(api, []).append(entry)
            return self.answer(data=state['user'] if api == 'bind' else None)


if __name__ == '__main__':
    print('parent server stand-in on http://127.0.0.1:%d/ (state from %s)' % (PORT, STATE_FILE), flush=True)
    ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()

#!/usr/bin/env python3
"""Stand-in (not the real thing) for the servers EduTube talks to: the school server
(192.168.1.33), blog and news feeds, image hosts and the YouTube Data API v3 (via
CONNECT + a local TLS cert). An HTTP proxy that answers everything itself from
data.json + in-memory state; never forwards. Usage: stub_server.py PORT [CERT KEY]"""
import datetime, json, os, re, signal, ssl, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from socketserver import _SocketWriter
from urllib.parse import parse_qsl, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')) as f:
    D = json.load(f)
CLS, SUBJ = dict(D['classes']), dict(D['subjects'])
USERS = {u['user_id']: u for u in D['users']}
ITEMS, LOCK = [dict(i) for i in D['items']], threading.Lock()

_ch = lambda t, b: struct.pack('>I', len(b)) + t + b + struct.pack('>I', zlib.crc32(t + b))
PNG = (b'\x89PNG\r\n\x1a\n' + _ch(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0)) +
       _ch(b'IDAT', zlib.compress((b'\0' + b'\x2e\x7d\xc4' * 64) * 64)) + _ch(b'IEND', b''))  # 64x64 blue

def out(i):  # item as sent: all strings, but description/thumbnail may be null; user_id -> name
    i = dict(i)
    i.update(name=USERS[i.pop('user_id')]['name'], subject_name=SUBJ[i['subject_id']])
    return {k: v if v is None and k in ('content_description', 'thumbnail_image') else str(v or '')
            for k, v in i.items()}

def school(act, p):
    items, g, data = list(ITEMS), p.get, lambda xs: (200, {'data': list(xs)})
    if act == 'sendcontent':
        return data(map(out, items))
    if act == 'sendContentInfo':
        return data({k: str(i[k]) for k in ('content_type_id', 'content_file_path')}
                    for i in items if i['content_id'] == g('content_id'))
    if act == 'sendSubjectContent':
        return data(out(i) for i in items if (i['class_id'], i['subject_id']) == (g('class_id'), g('subject_id')))
    if act == 'sendSearch':
        hay = lambda i: (i['content_title'] + ' ' + (i['content_description'] or '')).lower()
        return data(out(i) for i in items if all(w in hay(i) for w in g('string', '').lower().split()))
    if act in ('getclass', 'getsubject'):
        n = act[3:]
        return data({n + '_id': k, n + '_name': v} for k, v in (CLS if n == 'class' else SUBJ).items())
    if act == 'getlogin':
        for u in USERS.values():
            if g('email', '').strip().lower() == u['email'] and g('password') == u['password']:
                return 200, {'error': False, 'user_id': u['user_id'], 'name': u['name']}
        return 200, {'error': True, 'message': 'Login credentials are wrong. Please try again!'}
    if act == 'getcontent':
        u, t, link = USERS.get(g('user_id', '')), g('content_title', '').strip(), g('content_file_path', '').strip()
        bad = not u and 'Unknown user' or not t and 'Title is required' or (
            (g('class_id') not in CLS or g('subject_id') not in SUBJ) and 'Unknown class or subject')
        if bad:
            return 200, {'error': True, 'message': bad}
        with LOCK:
            cid = str(max([int(i['content_id']) for i in ITEMS] + [0]) + 1)
            ITEMS.append(dict(content_id=cid, content_title=t, content_file_path=link, thumbnail_image=None,
                              content_description=g('content_description', '').strip() or None,
                              create_date=str(datetime.date.today()), user_id=u['user_id'],
                              class_id=g('class_id'), subject_id=g('subject_id'),
                              content_type_id='2' if re.search(r'youtube\.com|youtu\.be', link, re.I) else '1'))
        return 200, {'error': False, 'content_id': cid}
    return 404, {'error': True, 'message': 'Unknown action: ' + act}

def feed(host):  # blog posts carry HTML content, news posts don't
    return 200, {'posts': [dict(title=t, date=d, thumbnail=th, type='post', **dict(zip(['content'], c)),
                                url='http://%s/view/%s/' % (host, re.sub(r'\W+', '-', t.lower())))
                           for t, d, th, *c in D[host[:4]]]}

def youtube(path, p):
    err, g = lambda c, m: (c, {'error': {'code': c, 'message': m}}), p.get
    if not g('key'):
        return err(400, 'API key missing')
    if path == '/youtube/v3/playlistItems':
        vids, o, n = D['playlists'].get(g('playlistId', '')), g('pageToken') or '0', g('maxResults') or '5'
        if vids is None or not (o.isdigit() and n.isdigit()):
            return err(404, 'Playlist not found') if vids is None else err(400, 'Bad paging')
        off, n = int(o), min(int(n), 50)
        r = {'kind': 'youtube#playlistItemListResponse', 'items': [
            {'id': 'PLI_%s_%d' % (v, off + k), 'contentDetails': {'videoId': v},
             'snippet': {'title': t, 'resourceId': {'kind': 'youtube#video', 'videoId': v}}}
            for k, (v, t, _) in enumerate(vids[off:off + n])]}
        if off + n < len(vids):
            r['nextPageToken'] = str(off + n)
        return 200, r
    if path == '/youtube/v3/videos':
        known = {v[0]: v for vs in D['playlists'].values() for v in vs}
        th = lambda v, q, w, h: {'url': 'http://img.youtube.example/vi/%s/%s.jpg' % (v, q), 'width': w, 'height': h}
        return 200, {'kind': 'youtube#videoListResponse', 'items': [
            {'id': v, 'snippet': {'title': known[v][1], 'description': known[v][2], 'thumbnails': {
                'default': th(v, 'default', 120, 90), 'high': th(v, 'hqdefault', 480, 360)}}}
            for v in ','.join(p['ids']).split(',') if v in known]}
    return err(404, 'Not found')

class H(BaseHTTPRequestHandler):
    protocol_version, timeout, tunnel = 'HTTP/1.1', 60, None

    def send(self, code, body, ctype='application/json'):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        for h in ('Content-Type', ctype), ('Content-Length', str(len(body))):
            self.send_header(*h)
        self.end_headers()
        self.wfile.write(body)

    def body(self):  # form or JSON (fixed length or chunked) -> dict of strings
        b, r, h = b'', self.rfile, self.headers.get
        if 'chunked' in h('Transfer-Encoding', ''):
            while n := int(r.readline().split(b';')[0], 16):
                b += r.read(n + 2)[:n]
            r.readline()  # no trailers
        else:
            b = r.read(int(h('Content-Length') or 0))
        if 'json' in h('Content-Type', '') or b.lstrip()[:1] == b'{':
            try:
                j = json.loads(b)
                return {k: '' if v is None else str(v) for k, v in j.items()}
            except (ValueError, AttributeError):
                return {}
        return dict(parse_qsl(b.decode('utf-8', 'replace'), keep_blank_values=True))

    def route(self):
        u = urlsplit(self.path)
        host = (u.hostname or self.tunnel or self.headers.get('Host', '')).split(':')[0].lower()
        p = dict(parse_qsl(u.query, keep_blank_values=True), **self.body())  # repeated param: last wins
        p['ids'] = [v for k, v in parse_qsl(u.query) if k == 'id']  # videos: ids repeated or comma-joined
        path = u.path or '/'
        if re.search(r'\.(png|jpe?g|gif)$', path, re.I):
            return self.send(200, PNG, 'image/png')
        if host == '192.168.1.33' and path in ('/edutube/index.php', '/learnhub/index.php'):
            if m := re.fullmatch(r'site/(\w+)/?', p.get('r', '')):
                return self.send(*school(m[1], p))
        elif host in ('blog-feed.example', 'news-feed.example') and path.rstrip('/') == '/view/api/get_recent_posts':
            return self.send(*feed(host))
        elif host == 'youtube.googleapis.com' and self.tunnel:
            return self.send(*youtube(path.rstrip('/'), p))
        self.send(404, {'error': True, 'message': 'Not found: %s %s' % (host, path)})

    do_GET = do_POST = route

    def do_CONNECT(self):
        ctx = self.server.ctx
        if ctx is None or self.tunnel:
            self.close_connection = True
            return self.send(502, {'error': True, 'message': 'no TLS tunnelling'})
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        try:
            s = ctx.wrap_socket(self.connection, server_side=True)
        except OSError as e:  # incl. ssl.SSLError
            self.close_connection = True
            return self.log_message('TLS handshake failed: %s', e)
        self.tunnel, self.connection = self.path.rsplit(':', 1)[0], s
        self.rfile, self.wfile = s.makefile('rb'), _SocketWriter(s)
        self.close_connection = False
        while not self.close_connection:
            self.handle_one_request()
        s.close()  # really closed once rfile/wfile are closed in finish()

def main(a=sys.argv[1:]):
    if len(a) not in (1, 3):
        sys.exit('usage: python3 stub_server.py PORT [CERT.pem KEY.pem]')
    srv = ThreadingHTTPServer(('127.0.0.1', int(a[0])), H)
    srv.ctx = None
    if a[1:] and all(map(os.path.exists, a[1:])):
        srv.ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        srv.ctx.load_cert_chain(a[1], a[2])
    else:
        print('no cert/key: CONNECT refused', file=sys.stderr)
    for sig in signal.SIGTERM, signal.SIGINT:
        signal.signal(sig, lambda *_: sys.exit(0))
    print('listening on 127.0.0.1:' + a[0], file=sys.stderr, flush=True)
    try:
        srv.serve_forever()
    finally:
        srv.server_close()

if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Stand-in for the app's two outside servers: the announcements server and the
crash-report ("ZOMG") server.

The app names them on *.example hosts (www.appmaker.example and
crash-reports.example), which can't be reached here. This small server answers
the same two paths so the app's code can be exercised locally:

  GET  /appcontent/announcements-v2.php?appName=NAME
       -> {"announcements": [...]} for that app only, oldest first
  POST /appcontent/zomg.php  (form fields c, v, m, e and optional b)
       -> each report is printed as one JSON line on stdout and appended
          as one JSON line to the reports file

It listens on 127.0.0.1 only. Start it from the project folder with:

  python3 stubs/appcontent_server.py --port 18765 \
      --data stubs/announcements.json --reports target/zomg-reports.jsonl

Use --port 0 to pick a free port; the first stdout line is
"listening on http://127.0.0.1:<port>". Python 3 standard library only.
"""
import argparse
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, urlsplit

ANNOUNCEMENTS_PATH = "/appcontent/announcements-v2.php"
REPORT_PATH = "/appcontent/zomg.php"
REPORT_FIELDS = ("c", "v", "m", "e", "b")


class Handler(BaseHTTPRequestHandler):
    announcements = []  # set in main(), read once at start
    reports_file = None
    lock = threading.Lock()

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != ANNOUNCEMENTS_PATH:
            return self.send_text(404, "not found\n")
        app_name = parse_qs(url.query).get("appName", [""])[0]
        items = [a for a in self.announcements if a.get("appName") == app_name]
        # the app lists the array last to first, so answer oldest first
        items.sort(key=lambda a: (a["creationDatetime"], a["id"]))
        body = json.dumps({"announcements": items})
        self.send_text(200, body, "application/json; charset=utf-8")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        data = self.rfile.read(length).decode("utf-8", "replace")
        if urlsplit(self.path).path != REPORT_PATH:
            return self.send_text(404, "not found\n")
        form = dict(parse_qsl(data, keep_blank_values=True))
        report = {k: form[k] for k in REPORT_FIELDS if k in form}
        line = json.dumps(report)
        with self.lock:
            print(line, flush=True)
            with open(self.reports_file, "a", encoding="utf-8") as f:
                f.write(line + "\n")
        self.send_text(200, "report received\n")

    def send_text(self, status, text, content_type="text/plain; charset=utf-8"):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass  # keep stdout for the listening line and the reports


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=18765, help="0 picks a free port")
    parser.add_argument("--data", default=os.path.join(here, "announcements.json"))
    parser.add_argument("--reports", default=os.path.join("target", "zomg-reports.jsonl"))
    args = parser.parse_args()

    with open(args.data, encoding="utf-8") as f:
        Handler.announcements = json.load(f)["announcements"]
    folder = os.path.dirname(args.reports)
    if folder:
        os.makedirs(folder, exist_ok=True)
    Handler.reports_file = args.reports

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())

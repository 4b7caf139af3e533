#!/usr/bin/env python3
"""Stand-in for the app's backend and for the cities' tracking servers, which can't be had here.

One plain HTTP server on this machine (port 1221, the port that ApiClient names). It serves
CityMaster/GetCityList from cities.json beside it, and records, by printing them, the devices
posted to api/devices and the position reports that tracking and SOS send (a POST with a query).
The app reaches it by its host name through the hosts file beside it (-Djdk.net.hosts.file)."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        if url.path.endswith('/CityMaster/GetCityList'):
            with open(os.path.join(HERE, 'cities.json')) as cities:
                self.answer(200, json.load(cities))
        elif url.path.endswith('/api/devices'):
            device = json.loads(body or '{}')
            print('device registered:', device, 'by', self.headers.get('Authorization'), flush=True)
            self.answer(200, device)
        elif url.query:
            report = {key: values[0] for key, values in parse_qs(url.query).items()}
            print('position report:', report, flush=True)
            self.answer(200, {})
        else:
            self.answer(404, {'error': 'not found'})


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 1221
    print('stand-in backend on port', port, flush=True)
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()

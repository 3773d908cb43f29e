#!/usr/bin/env python3
"""Stand-in for the school's server (stubs/): a small HTTPS server that answers every URL the app
calls, computed from the request and from stubs/data.json (families, students, attendance,
incidents, notifications). It listens on 127.0.0.1:443 whatever the host name asked for.

With --watch PID it binds the port, forks, and the parent returns 0; the child serves until that
process ends. Without it, it serves in the foreground.
"""
import argparse
import errno
import json
import os
import signal
import socket
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PID_FILE = "/tmp/escolar-stub-server.pid"
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
PREFIX = "/Sistema_escolar/QR/"
POLICY = ("<html><head><meta charset='utf-8'><title>Política de privacidad</title></head><body>"
          "<h1>Política de privacidad y términos</h1><p>Los datos del alumno se usan solo para "
          "informar a su familia.</p></body></html>")


def familia(id_familiar):
    return next((f for f in DATA["familias"] if str(f["id_familiar"]) == id_familiar), None)


def no_encontrado():
    return 200, {"status": "error", "message": "No se encontró el familiar."}


def logueo(body):
    try:
        pedido = json.loads(body or b"{}")
    except ValueError:
        return 400, {"status": "error", "message": "Solicitud no válida."}
    for f in DATA["familias"]:
        if f["correo"] == pedido.get("correo") and f["token"] == pedido.get("token"):
            return 200, {"status": "success", "user_name": f["user_name"], "id_familiar": f["id_familiar"]}
    return 200, {"status": "error", "message": "Correo o token incorrectos."}


def datos(f):
    return 200, dict(status="success", **f["alumno"])


def entradas_salidas(f):
    registros = [{k: r[k] for k in ("fecha", "hora_entrada", "hora_salida")}
                 for r in DATA["registros"] if r["id_familiar"] == f["id_familiar"]]
    alumno = f["alumno"]
    return 200, {"nombre_nino": alumno["nombre"] + " " + alumno["apellidos"], "registros": registros}


def incidencias(f):
    lista = [{k: v for k, v in i.items() if k != "id_familiar"}
             for i in DATA["incidencias"] if i["id_familiar"] == f["id_familiar"]]
    return 200, {"status": "success", "incidencias": lista}


def notificaciones(f):
    lista = [{k: n[k] for k in ("id_notificacion", "tipo", "mensaje")}
             for n in DATA["notificaciones"] if n["id_familiar"] == f["id_familiar"] and not n["leida"]]
    return 200, {"status": "success", "notificaciones": lista}


def update_notificacion(id_notificacion):
    for n in DATA["notificaciones"]:
        if str(n["id_notificacion"]) == id_notificacion:
            n["leida"] = True
            return 200, {"status": "success"}
    return 404, {"status": "error", "message": "No existe la notificación."}


POR_FAMILIA = {"obtener_datos.php": datos, "obtener_entradas_salidas.php": entradas_salidas,
               "obtener_incidencias.php": incidencias, "notificaciones.php": notificaciones}


class Handler(BaseHTTPRequestHandler):
    def responder(self, codigo, cuerpo, tipo="application/json; charset=utf-8"):
        datos_cuerpo = (cuerpo if isinstance(cuerpo, str) else json.dumps(cuerpo, ensure_ascii=False)).encode("utf-8")
        self.send_response(codigo)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(datos_cuerpo)))
        self.end_headers()
        self.wfile.write(datos_cuerpo)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        nombre = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else None
        if url.path == "/politica_privacidad_sistema_escolar.php":
            self.responder(200, POLICY, "text/html; charset=utf-8")
        elif nombre in POR_FAMILIA:
            f = familia(query.get("id_familiar", ""))
            self.responder(*(POR_FAMILIA[nombre](f) if f else no_encontrado()))
        elif nombre == "update_notificacion.php":
            self.responder(*update_notificacion(query.get("id_notificacion", "")))
        else:
            self.responder(404, {"status": "error", "message": "No encontrado."})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if urlparse(self.path).path == PREFIX + "logueo_app.php":
            self.responder(*logueo(body))
        else:
            self.responder(404, {"status": "error", "message": "No encontrado."})


def bind():
    """Binds 127.0.0.1:443, ending a server that an earlier run left on the port."""
    for _ in range(50):
        try:
            return ThreadingHTTPServer(("127.0.0.1", 443), Handler)
        except OSError as e:
            if e.errno != errno.EADDRINUSE:
                raise
            try:
                pid = int(open(PID_FILE).read())
                if b"server.py" in open("/proc/%d/cmdline" % pid, "rb").read():
                    os.kill(pid, signal.SIGTERM)
            except (OSError, ValueError):
                pass
            time.sleep(0.2)
    sys.exit("127.0.0.1:443 is held by another process")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--cert", required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--log")
    parser.add_argument("--watch", type=int)
    args = parser.parse_args()

    server = bind()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server.socket = context.wrap_socket(server.socket, server_side=True)

    if args.watch:
        if os.fork():
            return  # port bound: the tests may start
        os.setsid()
        log = open(args.log or os.devnull, "a")
        os.dup2(log.fileno(), 1)
        os.dup2(log.fileno(), 2)
        os.dup2(os.open(os.devnull, os.O_RDONLY), 0)

        def watch():
            while True:
                try:
                    os.kill(args.watch, 0)
                except OSError:
                    os._exit(0)
                time.sleep(1)
        threading.Thread(target=watch, daemon=True).start()
    with open(PID_FILE, "w") as pid:
        pid.write(str(os.getpid()))
    server.serve_forever()


if __name__ == "__main__":
    main()

-- The XMPP server for the push service's tests and runs: prosody on 127.0.0.1:5222, plain
-- connections, users in /tmp/prosody-push (prosody/start adds them).
run_as_root = true
pidfile = "/tmp/prosody-push/prosody.pid"
data_path = "/tmp/prosody-push/data"
log = { info = "/tmp/prosody-push/prosody.log" }
certificates = "/tmp/prosody-push"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq" }
modules_disabled = { "s2s"; "tls"; "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "localhost"

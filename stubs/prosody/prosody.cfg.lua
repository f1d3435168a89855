-- Prosody configuration of the XMPP server the app connects to, for tests and runs on this
-- machine only. start.sh starts it on 127.0.0.1:15222 with the domain im.test; the HTTP stand-in
-- (com.sytalor.stub.server.StubServer) names this address in its login answers (xmpp_info).
-- The app turns SASL off, so logins use legacy jabber:iq:auth (mod_legacyauth). The host takes
-- any password: its users are the HTTP stand-in's users (user id, access token).

data_path = ENV_IM_PROSODY_DATA or "/tmp/im-prosody"
plugin_paths = { ENV_IM_PROSODY_DIR or "stubs/prosody" }
certificates = ENV_IM_PROSODY_DATA or "/tmp/im-prosody"
log = { info = (ENV_IM_PROSODY_DATA or "/tmp/im-prosody") .. "/prosody.log" }
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

modules_enabled = {
	"roster"; "saslauth"; "legacyauth"; "disco"; "ping"; "time"; "version"; "offline";
}
modules_disabled = { "s2s"; "tls" }

VirtualHost "im.test"
	authentication = "insecure"
	insecure_open_authentication = "Yes please, I know what I'm doing!"
	modules_enabled = { "class_chat" }

Component "conference.im.test" "muc"
	modules_enabled = { "class_chat" }

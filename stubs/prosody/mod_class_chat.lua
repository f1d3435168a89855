-- Stands in for the app's chat routing, which the app's own server did and stock Prosody does not.
-- Loaded on im.test and on conference.im.test (prosody.cfg.lua).
-- * A chat message to <class>_<user>@im.test reaches <user>@im.test, from
--   <class>_<sender>@im.test/<resource>, and keeps its "to".
-- * A groupchat message to <class>_<room>@conference.im.test reaches every other member of the
--   room, from <class>_<room>@conference.im.test/<class>_<sender>, to <class>_<member>@im.test.
--   The members come from the HTTP stand-in, whose base URL is the presence status of
--   system@im.test (the stand-in's own XMPP session); senders need not join the room. A sender
--   who is not in the room (or is muted in the class) gets a "forbidden" error.
-- Users who are offline get the message when they next send presence (mod_offline's store).
local http = require "net.http";
local st = require "util.stanza";
local jid_split = require "util.jid".split;

local domain = module.host:gsub("^conference%.", "");
local offline;

local function deliver(user, stanza)
	local sent;
	local account = prosody.bare_sessions[user.."@"..domain];
	if account then
		for _, session in pairs(account.sessions) do
			if session.presence then
				session.send(stanza);
				sent = true;
			end
		end
	end
	if not sent then
		offline = offline or module:context(domain):open_store("offline", "archive");
		offline:append(user, nil, stanza, os.time(), "");
	end
end

-- Base URLs of the stand-ins logged in as system@<domain> (usually one).
local function server_urls()
	local urls = {};
	local system = prosody.bare_sessions["system@"..domain];
	for _, session in pairs(system and system.sessions or {}) do
		local status = session.presence and session.presence:get_child_text("status");
		if status then urls[#urls + 1] = status; end
	end
	return urls;
end

-- Asks each stand-in in turn for the members of a room, until one knows the sender there.
local function members(urls, query, callback, i)
	i = i or 1;
	if not urls[i] then return callback(nil); end
	http.request(urls[i].."/stub/room_members?"..query, nil, function(body, code)
		if code == 200 then return callback(body); end
		members(urls, query, callback, i + 1);
	end);
end

module:hook("message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local class, id = (jid_split(stanza.attr.to) or ""):match("^(%d+)_(%d+)$");
	if not class or origin.type ~= "c2s" or stanza.attr.type == "error" then return; end
	if module.host == domain then
		stanza.attr.from = class.."_"..origin.username.."@"..domain.."/"..origin.resource;
		deliver(id, stanza);
		return true;
	end
	if stanza.attr.type ~= "groupchat" then return; end
	local sender = origin.username;
	members(server_urls(), "class_id="..class.."&room_id="..id.."&user_id="..sender, function(body)
		if not body then
			origin.send(st.error_reply(stanza, "cancel", "forbidden"));
			return;
		end
		for member in body:gmatch("%d+") do
			if member ~= sender then
				local copy = st.clone(stanza);
				copy.attr.from = class.."_"..id.."@"..module.host.."/"..class.."_"..sender;
				copy.attr.to = class.."_"..member.."@"..domain;
				deliver(member, copy);
			end
		end
	end);
	return true;
end, 10);

package com.sytalor.im.imservice;

import c.b.a.A;
import c.b.a.d.g;
import c.b.a.d.h;

class ChatMessageListener implements A {
    final IMChatService chatService;

    ChatMessageListener(IMChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void a(h request) {
        g chat_request = (g) request;
        if (chat_request.a() == g.c_2.chat) {
            chatService.processChatMessage(chat_request);
        } else if (chat_request.a() == g.c_2.groupchat) {
            chatService.processSysMessage(chat_request);
        } else if (chat_request.a() == g.c_2.normal) {
            chatService.dispatchMessage(chat_request);
        }
    }
}

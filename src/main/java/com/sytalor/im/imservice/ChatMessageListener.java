/*
 * Routes each incoming packet, cast to a Smack Message, to one of three IMChatService handlers by
 * message type: chat, groupchat or normal. Any other type is dropped with no action.
 */
package com.sytalor.im.imservice;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class ChatMessageListener implements PacketListener {
    final IMChatService chatService;

    ChatMessageListener(IMChatService chatService) {
        this.chatService = chatService;
    }

    @Override
    public void processPacket(Packet request) {
        // A packet that is not a Message would throw ClassCastException on this cast.
        Message chat_request = (Message) request;
        if (chat_request.getType() == Message.Type.chat) {
            chatService.processChatMessage(chat_request);
        } else if (chat_request.getType() == Message.Type.groupchat) {
            chatService.processSysMessage(chat_request);
        } else if (chat_request.getType() == Message.Type.normal) {
            chatService.dispatchMessage(chat_request);
        }
    }
}

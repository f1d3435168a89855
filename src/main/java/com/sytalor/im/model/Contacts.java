package com.sytalor.im.model;

import java.util.ArrayList;

/**
 * The contacts of one class: its users and chat rooms, and the hash code the server gave for
 * this list.
 */
public class Contacts {
    private ArrayList<User> users;
    private ArrayList<ChatRoom> chatRooms;
    private String hashCode;

    public ArrayList<User> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public ArrayList<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public void setChatRooms(ArrayList<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }
}

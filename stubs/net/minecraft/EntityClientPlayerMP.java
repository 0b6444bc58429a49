package net.minecraft;

/**
 * Stand-in for the client player: a chat message is printed as its colour and translated text.
 */
public class EntityClientPlayerMP {

    public void sendChatToPlayer(ChatMessageComponent message) {
        System.out.println("[CHAT " + message.getColor() + "] " + message);
    }
}

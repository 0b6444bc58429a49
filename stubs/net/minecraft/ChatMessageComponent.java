package net.minecraft;

/**
 * Stand-in for the game's chat message: a translation key, its arguments and a colour.
 */
public class ChatMessageComponent {

    private final String key;
    private final Object[] arguments;
    private EnumChatFormatting color;

    private ChatMessageComponent(String key, Object[] arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public static ChatMessageComponent createFromTranslationWithSubstitutions(String key, Object... arguments) {
        return new ChatMessageComponent(key, arguments);
    }

    public ChatMessageComponent setColor(EnumChatFormatting color) {
        this.color = color;
        return this;
    }

    public EnumChatFormatting getColor() {
        return color;
    }

    @Override
    public String toString() {
        return I18n.getStringParams(key, arguments);
    }
}

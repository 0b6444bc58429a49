package fi.dy.masa.malilib.config;

import fi.dy.masa.malilib.config.options.ConfigBase;

import java.util.List;

/**
 * Stand-in for malilib's config screen tab: a name and its options.
 */
public class ConfigTab {

    private final String name;
    private final List<? extends ConfigBase<?>> options;

    public ConfigTab(String name, List<? extends ConfigBase<?>> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public List<? extends ConfigBase<?>> getOptions() {
        return options;
    }
}

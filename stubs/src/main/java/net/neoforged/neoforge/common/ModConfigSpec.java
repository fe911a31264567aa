// Stand-in for NeoForge's ModConfigSpec (host): only what SeldeTra calls; values load from and save to a small TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Reads the file when it exists; missing or unreadable keys get their default, out-of-range numbers are clamped (as NeoForge corrects them). */
    @Override
    public void acceptConfig(Path file) {
        // Unlike NeoForge, which creates a missing file with defaults and writes corrected values
        // back when it loads, nothing is written here: a missing file just leaves every value at
        // its default, and clamped values stay only in memory until save().
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(file)) {
            try {
                raw = readToml(Files.readAllLines(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) {
            value.load(raw.get(String.join(".", value.path)));
        }
        this.file = file;
    }

    public void save() {
        if (file == null) {
            throw new IllegalStateException("Cannot save config value without assigned Config object present");
        }
        StringBuilder out = new StringBuilder();
        writeTable(out, List.of());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads only [table] headers and one-line key = value pairs, and cuts each line at its first
     * #, even inside quotes; a real TOML parser keeps a quoted # and reads arrays and multi-line
     * values.
     */
    private static Map<String, String> readToml(List<String> lines) {
        Map<String, String> raw = new HashMap<>();
        String prefix = "";
        for (String line : lines) {
            int hash = line.indexOf('#');
            String text = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (text.startsWith("[") && text.endsWith("]")) {
                prefix = unquote(text.substring(1, text.length() - 1)) + ".";
            } else if (text.contains("=")) {
                int eq = text.indexOf('=');
                raw.put(prefix + unquote(text.substring(0, eq)), text.substring(eq + 1).trim());
            }
        }
        return raw;
    }

    private static String unquote(String key) {
        return key.trim().replace("\"", "");
    }

    /** Writes the table's own values (under its [header], with its comment), then its sub-tables. */
    private void writeTable(StringBuilder out, List<String> table) {
        Set<String> subTables = new LinkedHashSet<>();
        boolean header = table.isEmpty();
        for (ConfigValue<?> value : values) {
            if (value.path.size() > table.size() && value.path.subList(0, table.size()).equals(table)) {
                if (value.path.size() == table.size() + 1) {
                    if (!header) {
                        writeComment(out, sectionComments.get(table));
                        out.append('[').append(String.join(".", table)).append("]\n\n");
                        header = true;
                    }
                    writeComment(out, value.comment);
                    if (value.min != null) {
                        // Always written as min ~ max here, while NeoForge writes an int range
                        // whose maximum is Integer.MAX_VALUE as > min, and one whose minimum is
                        // Integer.MIN_VALUE as < max.
                        out.append("# Range: ").append(value.min).append(" ~ ").append(value.max).append('\n');
                    }
                    out.append(value.path.get(table.size())).append(" = ").append(value.value).append("\n\n");
                } else {
                    subTables.add(value.path.get(table.size()));
                }
            }
        }
        for (String name : subTables) {
            List<String> sub = new ArrayList<>(table);
            sub.add(name);
            writeTable(out, sub);
        }
    }

    private static void writeComment(StringBuilder out, String comment) {
        if (comment != null) {
            for (String line : comment.split("\n")) {
                out.append("# ").append(line).append('\n');
            }
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, comment));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sectionComments);
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final T min;
        final T max;
        final String comment;
        ModConfigSpec spec;
        T value;

        ConfigValue(List<String> path, T defaultValue, T min, T max, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.comment = comment;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public T get() {
            if (spec == null || spec.file == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return value;
        }

        public void set(T newValue) {
            if (spec == null || spec.file == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded");
            }
            value = newValue;
        }

        /** The value read from the file, corrected: null or unparsable gives the default. */
        void load(String raw) {
            T parsed = null;
            if (raw != null) {
                try {
                    parsed = parse(raw);
                } catch (NumberFormatException ignored) {
                    // corrected to the default below
                }
            }
            value = parsed == null ? defaultValue : parsed;
        }

        abstract T parse(String raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, null, null, comment);
        }

        @Override
        Boolean parse(String raw) {
            return raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, min, max, comment);
        }

        @Override
        Integer parse(String raw) {
            return Math.min(Math.max(Integer.parseInt(raw), min), max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, min, max, comment);
        }

        @Override
        Double parse(String raw) {
            double parsed = Double.parseDouble(raw);
            return Double.isNaN(parsed) ? null : Math.min(Math.max(parsed, min), max);
        }
    }
}

// Stand-in for the Paper API (not the real one): the stand-in server's console output.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** Prints server lines to standard output and keeps every line printed. */
final class Output {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final List<String> lines = new ArrayList<>();

    synchronized void print(String line) {
        System.out.println(line);
        lines.add(line);
    }

    synchronized int size() {
        return lines.size();
    }

    /** The lines printed from index {@code from} on. */
    synchronized List<String> since(int from) {
        return List.copyOf(lines.subList(from, lines.size()));
    }

    /** The component as plain text. */
    static String plain(Component component) {
        return PLAIN.serialize(component);
    }

    /** The component as plain text, followed by the hover and click events it holds. */
    static String render(Component component) {
        StringBuilder text = new StringBuilder(plain(component));
        appendEvents(component, text);
        return text.toString();
    }

    private static void appendEvents(Component component, StringBuilder text) {
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null) {
            Object value = hover.value();
            text.append(" (hover: ")
                    .append(value instanceof Component shown ? plain(shown) : String.valueOf(value))
                    .append(')');
        }
        ClickEvent click = component.clickEvent();
        if (click != null) {
            ClickEvent.Payload payload = click.payload();
            text.append(" (click: ").append(ClickEvent.Action.NAMES.key(click.action())).append(' ')
                    .append(payload instanceof ClickEvent.Payload.Text value ? value.value() : payload)
                    .append(')');
        }
        for (Component child : component.children()) {
            appendEvents(child, text);
        }
    }

    /** Prints log records as {@code [LEVEL] [logger] message}. */
    static final class LogPrinter extends Handler {

        private final Output output;
        private final Formatter formatter = new SimpleFormatter();

        LogPrinter(Output output) {
            this.output = output;
        }

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }
            StringBuilder line = new StringBuilder()
                    .append('[').append(record.getLevel().getName()).append("] [")
                    .append(record.getLoggerName() == null ? "" : record.getLoggerName()).append("] ")
                    .append(formatter.formatMessage(record));
            if (record.getThrown() != null) {
                line.append(" (").append(record.getThrown().toString().lines().findFirst().orElse("")).append(')');
            }
            output.print(line.toString());
        }

        @Override
        public void flush() {
            System.out.flush();
        }

        @Override
        public void close() {
        }
    }
}

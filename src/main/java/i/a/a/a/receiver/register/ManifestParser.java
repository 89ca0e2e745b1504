/*
 * Looks up the platform package parser by reflection once, in the Holder's static initializer, and
 * keeps its parsePackage(File, int) method. parseReceivers then parses an apk and copies each
 * receiver's info and intent filters into ReceiverEntry objects, whose createReceiver builds the
 * receiver class by name. Reflective failures become null from the holder, null from
 * createReceiver, or a ParseException from parsing.
 */
package i.a.a.a.receiver.register;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the receivers an apk declares, each with its intent filters, through the platform's
 * package parser. Holder.getInstance() is null on a platform where that parser cannot be reached.
 */
public class ManifestParser {
    private static final String PARSER_CLASS = "android.content.pm.PackageParser";

    private final Class<?> parserClass;
    private final Method parsePackage;

    private ManifestParser(Class<?> parserClass, Method parsePackage) {
        this.parserClass = parserClass;
        this.parsePackage = parsePackage;
    }

    public static class Holder {
        /**
         * Set when Holder is first used, so the lookup runs once and its result, null included, is
         * kept from then on.
         */
        private static final ManifestParser INSTANCE = create();

        public static ManifestParser getInstance() {
            return INSTANCE;
        }

        private static ManifestParser create() {
            try {
                Class<?> parserClass = Class.forName(PARSER_CLASS);
                // getMethod finds only a public method with exactly these parameter types.
                return new ManifestParser(parserClass, parserClass.getMethod("parsePackage", File.class, int.class));
            } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
                return null;
            }
        }
    }

    public static class ParseException extends Exception {
        ParseException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * A declared receiver: its manifest entry and its intent filters.
     */
    public static class ReceiverEntry {
        public final ActivityInfo info;
        public final List<IntentFilter> filters;

        ReceiverEntry(ActivityInfo info, List<IntentFilter> filters) {
            this.info = info;
            this.filters = filters;
        }

        /**
         * A new instance of the receiver class, or null when it cannot be made.
         */
        public BroadcastReceiver createReceiver() {
            try {
                // Class.forName loads by the declared name, so the class must be reachable from
                // this class's loader and have a no-argument constructor; failing that, or if it
                // is not a BroadcastReceiver, the result is null.
                Object receiver = Class.forName(info.name).getDeclaredConstructor().newInstance();
                return receiver instanceof BroadcastReceiver ? (BroadcastReceiver) receiver : null;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                return null;
            }
        }
    }

    public List<ReceiverEntry> parseReceivers(File apk) throws ParseException {
        try {
            // Each call builds its own parser instance, so separate parses share no parser state.
            Object parser = parserClass.getDeclaredConstructor().newInstance();
            Object pkg = parsePackage.invoke(parser, apk, 0);
            // Fields are read by name through public getField, so a missing field throws
            // NoSuchFieldException, which is reported as a ParseException.
            List<?> receivers = (List<?>) pkg.getClass().getField("receivers").get(pkg);
            List<ReceiverEntry> result = new ArrayList<>(receivers.size());
            for (Object receiver : receivers) {
                ActivityInfo info = (ActivityInfo) receiver.getClass().getField("info").get(receiver);
                // A receiver with no filters gets an empty list rather than null, and entries that
                // are not IntentFilter are skipped.
                List<?> intents = (List<?>) receiver.getClass().getField("intents").get(receiver);
                List<IntentFilter> filters = new ArrayList<>();
                if (intents != null) {
                    for (Object intent : intents) {
                        if (intent instanceof IntentFilter) {
                            filters.add((IntentFilter) intent);
                        }
                    }
                }
                result.add(new ReceiverEntry(info, filters));
            }
            return result;
        } catch (InvocationTargetException e) {
            // Unwrapping keeps the exception thrown inside parsePackage as the cause, instead of
            // the reflective wrapper around it.
            throw new ParseException(e.getCause());
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // RuntimeException also covers failed casts and nulls, such as a null package result,
            // so callers only ever handle this one checked exception.
            throw new ParseException(e);
        }
    }
}

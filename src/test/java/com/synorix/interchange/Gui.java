package com.synorix.interchange;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds and works the program's windows in a test, as a user would.
 */
public class Gui {

    /** Empties the test's ~/interchange, so a class starts as a new user would; call it first. */
    public static File freshHome() throws IOException {
        File home = new File(System.getProperty("user.home"), "interchange");
        if (home.exists()) {
            try (Stream<Path> paths = Files.walk(home.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        home.mkdirs();
        return home;
    }

    /** Runs on the event thread and waits for it. */
    public static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Starts an action on the event thread without waiting, for one that opens a modal dialog. */
    public static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Waits up to twenty seconds for the condition. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The showing window with the given title. */
    public static Window window(String title) throws Exception {
        Window[] found = new Window[1];
        waitFor("window " + title, () -> {
            for (Window window : Window.getWindows()) {
                String current = window instanceof Frame ? ((Frame) window).getTitle()
                        : window instanceof Dialog ? ((Dialog) window).getTitle() : null;
                if (window.isShowing() && title.equals(current)) {
                    found[0] = window;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Every component of the type inside root, in tree order. */
    public static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** The component of the type inside root whose text is the given one. */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        for (T component : all(root, type)) {
            String current = component instanceof AbstractButton ? ((AbstractButton) component).getText()
                    : component instanceof JLabel ? ((JLabel) component).getText()
                    : ((JTextComponent) component).getText();
            if (text.equals(current)) {
                return component;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " \"" + text + "\"");
    }

    /** The component of the type with the given text in any showing window, popups included. */
    public static <T extends Component> T anywhere(Class<T> type, String text) throws Exception {
        List<T> found = new ArrayList<>();
        waitFor(type.getSimpleName() + " \"" + text + "\"", () -> {
            for (Window window : Window.getWindows()) {
                try {
                    if (window.isShowing()) {
                        found.add(find(window, type, text));
                        return true;
                    }
                } catch (AssertionError notHere) {
                    // look in the next window
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Clicks the button with the given text inside root, on the event thread. */
    public static void click(Component root, String text) {
        AbstractButton button = find(root, AbstractButton.class, text);
        later(() -> button.doClick());
    }

    /** Answers the showing option pane with the value, and returns its message. */
    public static String answer(Object value) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        waitFor("an option pane", () -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !all(window, JOptionPane.class).isEmpty()) {
                    pane[0] = all(window, JOptionPane.class).get(0);
                    return true;
                }
            }
            return false;
        });
        onEdt(() -> pane[0].setValue(value));
        return String.valueOf(pane[0].getMessage());
    }
}

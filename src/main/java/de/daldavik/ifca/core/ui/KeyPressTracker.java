/*
 * Tracks which keyboard keys are currently held down, across the whole application. Calling run
 * registers a dispatcher on the current KeyboardFocusManager that records each press and release
 * in a shared static map. isKeyPressed reads that map, and both sides lock on the class object.
 */
package de.daldavik.ifca.core.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashMap;

public class KeyPressTracker implements Runnable {

    private static volatile HashMap<Integer, Boolean> keysPressed;

    static {
        keysPressed = new HashMap<>();
    }

    public static boolean isKeyPressed(int keyCode) {
        synchronized (KeyPressTracker.class) {
            boolean keyPressed = false;
            // A key with no press or release seen since run registered the dispatcher has no entry
            // and reports false.
            if (keysPressed.keySet().contains(keyCode)) {
                keyPressed = keysPressed.get(keyCode);
            }
            return keyPressed;
        }
    }

    @Override
    public void run() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

        manager.addKeyEventDispatcher((e) -> {
            synchronized (KeyPressTracker.class) {
                switch (e.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        keysPressed.put(e.getKeyCode(), true);
                        break;
                    case KeyEvent.KEY_RELEASED:
                        keysPressed.put(e.getKeyCode(), false);
                        break;
                }
                // Returning false lets the event continue to its normal target, so tracking never
                // consumes keys.
                return false;
            }

        });
    }
}

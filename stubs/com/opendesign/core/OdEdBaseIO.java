// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** Input/output of a command context: input lines are read one by one, output is collected. */
public class OdEdBaseIO extends OdRxObject {

    private final Deque<String> input = new ArrayDeque<>();
    private final StringBuilder output = new StringBuilder();

    protected OdEdBaseIO(String inputText) {
        if (inputText != null && !inputText.isEmpty()) {
            input.addAll(Arrays.asList(inputText.split("\\R")));
        }
    }

    /** The next input line, or "" when all input is used up. */
    public String getString(String prompt) {
        output.append(prompt);
        return input.isEmpty() ? "" : input.poll();
    }

    public void putString(String text) {
        output.append(text).append('\n');
    }

    public String output() {
        return output.toString();
    }
}

package de.daldavik.core.app.config.general;

import java.util.function.Consumer;

/**
 * An entry of the general settings page. It is told with true when the page is applied, so it
 * keeps its value, and with false when the page is cancelled, so it shows the kept value again.
 */
public interface GeneralOption extends Consumer<Boolean>
{
}

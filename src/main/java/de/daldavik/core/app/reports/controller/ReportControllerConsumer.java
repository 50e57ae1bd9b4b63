package de.daldavik.core.app.reports.controller;

import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Takes reports to load and show; {@link #accept(Object)} loads the report in the background.
 *
 * @param <T> type of the component that shows the reports
 */
public interface ReportControllerConsumer<T extends JComponent> extends Consumer<ReportController>
{
}

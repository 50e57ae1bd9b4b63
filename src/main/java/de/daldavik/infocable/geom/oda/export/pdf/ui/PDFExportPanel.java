/*
 * Shows the PDF preview and keeps its preferred size in AppData under "preferredSize", defaulting
 * to A5 (580×620).
 */
package de.daldavik.infocable.geom.oda.export.pdf.ui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.pdf.ui.JPDFPanel;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PDFExportPanel extends JPDFPanel
{
	private static final long	serialVersionUID	= 1163252337419850516L;
	private static final Dimension		A5					= new Dimension(580 , 620);
	private final transient AppData	appData				= AppDataFactory.getInstance().getAppData(this);

	/**
	 * The stored size is loaded only once the panel joins a component hierarchy, and every later
	 * resize writes the new size back.
	 */
	public void addNotify()
	{
		super.addNotify();
		setPreferredSize(appData.getDimemsion("preferredSize", A5));
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent evt)
			{
				appData.setDimension("preferredSize", getSize());
			}
		});
	}
}

/*
 * Runs the PPV layout of a selection in the background through one shared module instance. A call
 * to layoutPPVSelection hands a task to the executor handler. That task prepares the view and
 * reuses the view's stored layout for the selection, or computes PPV nodes from the database and
 * builds a new layout. The view's final layout steps then run even when this fails.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv;

import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.DefaultSwgOptions;
import de.daldavik.infocable.modules.signalpath.schema.ppv.db.CalculatePPVs;
import de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view.PPVLayoutView;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVLayout;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVSelection;
import de.daldavik.infocable.util.ExecutorServiceHandler;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

public class PPVSchemaModule
{
	private static PPVSchemaModule instance = null;
	private CalculateSwgOptions options;
	private CalculatePPVs calculatePpvs;
	public static PPVSchemaModule getInstance()
	{
		// The module is created lazily on the first call and reused afterwards.
		if (instance == null)
			instance = new PPVSchemaModule();
		return instance;
	}

	private ExecutorServiceHandler executorHandler = new ExecutorServiceHandler();

	private PPVSchemaModule()
	{
	}

	public void setOptions(CalculateSwgOptions options)
	{
		this.options = options;
	}

	private ExecutorServiceHandler getExecutor()
	{
		if (executorHandler == null)
		{
			executorHandler = new ExecutorServiceHandler();
		}
		return executorHandler;
	}

	private CalculateSwgOptions getOptions()
	{
		if (options == null)
		{
			options = new DefaultSwgOptions();
		}
		return options;
	}
	
	/**
	 * Always returns true; database and interruption failures propagate as exceptions to the
	 * running task.
	 */
	private boolean createPpvLayout(PPVLayoutView layoutView, PPVSelection selection) throws InterruptedException, SQLException
	{
		if (layoutView != null)
		{
			PPVLayout layout = layoutView.getLayout(selection);
			if (layout == null)
			{
				
				if (calculatePpvs == null)
				{
					// The calculator is created once, with the first view's database, and reused
					// for every later selection.
					calculatePpvs = new CalculatePPVs(layoutView.getDatabase());
				}
				
				// Options fall back to DefaultSwgOptions when none were set before.
				List<PPVNode> multiNodes = calculatePpvs.getPPVNodes(selection.streamObjects().collect(Collectors.toList()), getOptions());
				layout = new PPVLayout(selection, multiNodes);
				
			}
			layoutView.doLayout(layout, true);
		}
		return true;
	}

	public void layoutPPVSelection(PPVLayoutView layoutView, PPVSelection ppv)
	{

		ZeigePPVs zeigePPVs = new ZeigePPVs(layoutView, ppv);
		getExecutor().submit(zeigePPVs, true);
	
	}
	
	public void stopPPVLayout()
	{
		if (executorHandler != null)
		{
			executorHandler.stopExcecution();
		}
	}
	

	private class ZeigePPVs implements Runnable
	{
		private PPVSelection selection;
		private PPVLayoutView layoutView;

		public ZeigePPVs(PPVLayoutView layoutView, PPVSelection selection)
		{
			this.selection = selection;
			this.layoutView = layoutView;
		}

		@Override
		public void run()
		{
			try
			{
				// Preparation runs before the layout and the final steps in the finally block, so
				// the view is finished even after an error or a return from the catch block.
				layoutView.doFirstLayoutingSteps();
				createPpvLayout(layoutView, selection);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				return;
			}
			finally
			{
				layoutView.doFinalLayoutingSteps();
				
			}
		}
	}



}

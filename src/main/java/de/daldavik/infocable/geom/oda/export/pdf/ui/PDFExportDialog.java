/*
 * Shows a modal preview of the current drawing as PDF, and lets the user save that PDF and open
 * it. Whenever the dialog is shown, or the settings dialog reports APPLY, setPdfRendererWrapper
 * disables the dialog and has OdaPDFExport render a preview file on a background thread. Back on
 * the event thread, it wraps that file and the world corners in a PDFPageControl for the panel,
 * then re-enables the dialog. Export asks for a file name, checks it with FileUtil.canExport,
 * writes the panel's current PDDocument to it on a worker, then opens it with the desktop handler.
 * The zoom buttons only forward to the panel.
 */
package de.daldavik.infocable.geom.oda.export.pdf.ui;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.app.view.export.ExportOptions;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.oda.export.pdf.OdaPDFExport;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFExportSettings;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFPageControlFactory;
import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;
import de.daldavik.infocable.geom.oda.file.OdaFileFilter;
import de.daldavik.infocable.geom.oda.file.OdaFilePathUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.pdf.app.PDFPageControl;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFExportDialog extends JDialog
{
	private static final long				serialVersionUID		= 4642842816356110465L;
	private final PDFExportPanel		pdfExportPanel			= new PDFExportPanel();
	/**
	 * The settings dialog is also the settings object that getPDFExportSettings returns, so the
	 * preview reads its live values rather than a copy.
	 */
	private final PDFExportSettingsDialog	pdfExportSettingsDialog	= new PDFExportSettingsDialog(this);
	private final OdaPDFExport 				odaPDFExport;

	public PDFExportDialog(OdaPDFExport odaPDFExport)
	{
		// The owner is the window that holds the drawing canvas, and APPLICATION_MODAL blocks
		// input to the rest of the application while this dialog is open.
		super(SwingUtilities.getWindowAncestor(odaPDFExport.getCanvas()), ModalityType.APPLICATION_MODAL);
		this.odaPDFExport = odaPDFExport;
		initUI();
	}

	/**
	 * JDialog's constructor calls this before this class's field initializers run, so the fields
	 * are still null here; the listener added below only reaches them later, once the dialog is
	 * shown.
	 */
	protected void dialogInit()
	{
		super.dialogInit();
		setTitle(OdaExportResourceUtil.getString("1177bf29-49aa-4681-b0a2-2a38c7aa2fd2"));
		setResizable(true);
		setType(Type.UTILITY);
		getRootPane().setGlassPane(new DisabledGlassPane());
		WindowUtil.closeJDialogWithEscape(this);
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Rebuilds the preview each time the dialog becomes visible, so a reopened dialog
				// reflects the current drawing and settings.
				setPdfRendererWrapper();
			}
		});
	}

	private void initUI()
	{
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add("North", createJMenuBar());
		getContentPane().add("Center", pdfExportPanel);
		getContentPane().add("South", getSingleActionPanel());
		pack();
		// Runs after pack() so the dialog already has its final size when it is placed relative to
		// the canvas.
		WindowUtil.upperLeftWindow(this, odaPDFExport.getCanvas());
	}

	private JMenuBar createJMenuBar()
	{
		JMenuBar jMenuBar = new JMenuBar();
		jMenuBar.add(createPdfExportSettingsRibbonTask());
		return jMenuBar;
	}

	private RibbonTask createPdfExportSettingsRibbonTask()
	{
		// Concatenating a Class gives its toString, so the id reads "class <fully qualified
		// name>#SettingsRibbonTask".
		RibbonTask ribbonTask = new RibbonTask(PDFExportDialog.class + "#SettingsRibbonTask");
		RibbonBand ribbonBand = ribbonTask.getBand(" ", true);
		ribbonBand.add(createPdfExportSettingsRibbonButton());
		ribbonBand.addSeparator();
		ribbonBand.add(createRibbonButton(createFitPageAction()));
		ribbonBand.add(createRibbonButton(createFitPageWithAction()));
		ribbonBand.add(createRibbonButton(createFitPageHeightAction()));
		return ribbonTask;
	}

	private RibbonButton createPdfExportSettingsRibbonButton()
	{
		RibbonAction ribbonAction = createPdfExportSettingsRibbonAction();
		RibbonButton ribbonButton = createRibbonButton(ribbonAction);
		// The action type is read right after setVisible returns, and the preview is rebuilt only
		// when the settings dialog reports APPLY; any other outcome leaves the current preview in
		// place.
		ribbonAction.addActionListener(evt -> SwingUtilities.invokeLater(() ->
		{
			WindowUtil.setWindowLocation(pdfExportSettingsDialog, ribbonButton);
			pdfExportSettingsDialog.setVisible(true);
			if (pdfExportSettingsDialog.getActionType() == ActionType.APPLY)
			{
				setPdfRendererWrapper();
			}
		}));
		return ribbonButton;
	}

	private void setPdfRendererWrapper()
	{
		// Disabling first stops a second render or an export from starting while this one runs;
		// the finally in done() re-enables the dialog even when rendering fails.
		WindowUtil.disableJDialog(this);
		new SwingWorker<File, Void>()
		{
			// The settings are captured on the event thread when the worker is created, and that
			// same object is used for both the preview and the page control.
			private final PDFExportSettings	pdfExportSettings	= getPDFExportSettings();

			@Override
			protected File doInBackground() throws Exception
			{
				return odaPDFExport.preview(pdfExportSettings);
			}

			@Override
			protected void done()
			{
				try
				{
					// The world corners are read in done(), only after preview() has finished on
					// the background thread.
					OdGePoint3d worldUpperLeft = odaPDFExport.getWorldUpperLeft();
					OdGePoint3d worldLowerRight = odaPDFExport.getWorldLowerRight();
					// get() rethrows a preview failure wrapped in an ExecutionException; it is
					// logged, and the panel keeps its previous page control.
					PDFPageControl pDFPageControl = createPDFPageControl(get(), pdfExportSettings.getExportOptions(), pdfExportSettings.getExportPageSize(), worldUpperLeft, worldLowerRight);
					pdfExportPanel.setPDFPageControl(pDFPageControl);
				}
				catch (Exception ex)
				{
					OdErrorLogger.logThrowable(ex);
				}
				finally
				{
					WindowUtil.enableJDialog(PDFExportDialog.this);
				}
			}
		}.execute();
	}

	private PDFPageControl createPDFPageControl(File pdfFile, ExportOptions exportOptions, ExportPageSize exportPageSize, OdGePoint3d worldUpperLeft, OdGePoint3d worldLowerRight) throws Exception
	{
		// Each call builds a new factory bound to the scene view panel of the export.
		PDFPageControlFactory pDFPageControlFactory = new PDFPageControlFactory(odaPDFExport.getJOdaSceneViewPanel());
		return pDFPageControlFactory.createPDFPageControl(pdfFile, exportOptions, exportPageSize, worldUpperLeft, worldLowerRight);
	}

	private RibbonAction createPdfExportSettingsRibbonAction()
	{
		return new RibbonAction(OdaExportResourceUtil.getString("6a358dfd-1554-4798-b3cd-a3727e93fddf"),
				ImgUtil.createIcon("preferences-system.svg", ImgSize.SMALL.getSize()), ImgUtil.createIcon("preferences-system.svg", ImgSize.LARGE.getSize()),
				OdaExportResourceUtil.getString("2ffa6bab-ba2d-44fb-a571-adbff3fdf95f"));
	}

	private RibbonAction createFitPageAction()
	{
		RibbonAction fitPageAction = new RibbonAction(OdaExportResourceUtil.getString("3c9f608a-e327-485b-8348-ed7c60103d6e"), ImgUtil.createIcon("view-zoom-page.svg", ImgSize.SMALL.getSize()),
				ImgUtil.createIcon("view-zoom-page.svg", ImgSize.LARGE.getSize()), OdaExportResourceUtil.getString("e6f416bd-421d-4549-8b6c-5c30aeebf0f5"));
		fitPageAction.addActionListener(evt -> pdfExportPanel.fitPage());
		return fitPageAction;
	}

	private RibbonAction createFitPageWithAction()
	{
		RibbonAction ribbonAction = new RibbonAction(OdaExportResourceUtil.getString("6f3b385d-3830-455a-9222-fcaeb078012d"), ImgUtil.createIcon("view-zoom-pagewidth.svg", ImgSize.SMALL.getSize()),
				ImgUtil.createIcon("view-zoom-pagewidth.svg", ImgSize.LARGE.getSize()), OdaExportResourceUtil.getString("8d802b19-e519-4a9b-9257-8aeec5735419"));
		ribbonAction.addActionListener(evt -> pdfExportPanel.fitPageWidth());
		return ribbonAction;
	}

	private RibbonAction createFitPageHeightAction()
	{
		RibbonAction ribbonAction = new RibbonAction(OdaExportResourceUtil.getString("4438b95c-f091-4b03-b5c5-5f364baae4fd"), ImgUtil.createIcon("view-zoom-pageheight.svg", ImgSize.SMALL.getSize()),
				ImgUtil.createIcon("view-zoom-pageheight.svg", ImgSize.LARGE.getSize()), OdaExportResourceUtil.getString("059a5a74-7c70-44a0-ba3c-3454ca54a5dc"));
		ribbonAction.addActionListener(evt -> pdfExportPanel.fitPageHeight());
		return ribbonAction;
	}

	private RibbonButton createRibbonButton(RibbonAction ribbonAction)
	{
		RibbonButton ribbonButton = new RibbonButton(ribbonAction);
		// Ribbon buttons show only their icon, and the action's description text serves as the
		// tooltip.
		ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		return ribbonButton;
	}

	private SingleActionPanel getSingleActionPanel()
	{
		SingleActionPanel singleActionPanel = createSingleActionPanel();
		// Closing only hides the dialog, so the same instance, with its panel and settings, can be
		// shown again.
		singleActionPanel.addSingleActionListener(evt -> this.setVisible(false));
		return singleActionPanel;
	}

	private SingleActionPanel createSingleActionPanel()
	{
		// This adds an export action, with small icons, to the close action that the base panel
		// creates.
		return new SingleActionPanel(ActionType.CLOSE)
		{
			private static final long serialVersionUID = 7969425215189322435L;

			protected Collection<RibbonAction> createRibbonActions()
			{
				Collection<RibbonAction> actions = super.createRibbonActions();
				actions.add(createExportRibbonAction(getImgSize()));
				return actions;
			}

			protected ImgSize getImgSize()
			{
				return ImgSize.SMALL;
			}
		};
	}

	private RibbonAction createExportRibbonAction(ImgSize imgSize)
	{
		Icon icon = ActionType.SAVE.getIcon(imgSize);
		// The tooltip reuses the dialog title's resource string.
		RibbonAction ribbonAction = new RibbonAction(OdaExportResourceUtil.getString("9a0d1311-97c7-4d83-9471-74b1ebe04bf9"), icon, icon, OdaExportResourceUtil.getString("1177bf29-49aa-4681-b0a2-2a38c7aa2fd2"));
		ribbonAction.addActionListener(evt -> export());
		return ribbonAction;
	}

	private void export()
	{
		String exportPDFFileName = getExportPDFFileName();
		// A null name means the user cancelled or the target was rejected, and then nothing is
		// written.
		if (Objects.nonNull(exportPDFFileName))
		{
			exportPDFFile(exportPDFFileName);
		}
	}

	private String getExportPDFFileName()
	{
		String exportFileName = OdaFilePathUtil.chooseExportFileName(this, OdaFileFilter.PDF_VIEW, odaPDFExport.getOdDbDatabase());
		if (Objects.nonNull(exportFileName))
		{
			// If FileUtil.canExport refuses the chosen path, an information message is shown and
			// null is returned, so the export stops.
			if (FileUtil.canExport(exportFileName))
			{
				return exportFileName;
			}
			JOptionPane.showMessageDialog(this, OdaExportResourceUtil.getString("c66cf84f-f462-46b8-85f8-bae1c3e91dcd"), OdaExportResourceUtil.getString("9a0d1311-97c7-4d83-9471-74b1ebe04bf9"), JOptionPane.INFORMATION_MESSAGE);
		}
		return null;
	}

	private void exportPDFFile(String exportPDFFileName)
	{
		WindowUtil.disableJDialog(this);
		new SwingWorker<File, Void>()
		{
			private final File pdfFile = new File(exportPDFFileName);

			@Override
			protected File doInBackground() throws Exception
			{
				if (!pdfFile.exists())
				{
					Files.createFile(Paths.get(exportPDFFileName));
				}
				// try-with-resources closes the stream even when saving throws.
				try (FileOutputStream fileOutputStream = new FileOutputStream(pdfFile))
				{
					// The file receives the document currently shown in the panel, meaning the
					// last preview that succeeded. Nothing is re-rendered here, so settings
					// changed without APPLY are not part of it.
					PDFPageControl pDFPageControl = pdfExportPanel.getPDFPageControl();
					PDDocument pDDocument = pDFPageControl.getPDDocument();
					pDDocument.saveIncremental(fileOutputStream);
				}
				return pdfFile;
			}

			@Override
			protected void done()
			{
				try
				{
					// get() rethrows any failure from saving; it is logged and the file is not
					// opened.
					File savedFile = get();
					// Opening is posted to a later event-thread turn, so it runs after the finally
					// block has re-enabled the dialog.
					SwingUtilities.invokeLater(() -> openPdfFile(savedFile));
				}
				catch (Exception ex)
				{
					OdErrorLogger.logThrowable(ex);
				}
				finally
				{
					WindowUtil.enableJDialog(PDFExportDialog.this);
				}
			}
		}.execute();
	}

	private void openPdfFile(File pdfFile)
	{
		try
		{
			// The file is handed to the desktop's default PDF handler only if it exists on disk.
			if (pdfFile.exists())
			{
				Desktop.getDesktop().open(pdfFile);
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Returns the settings dialog itself, which serves as the PDFExportSettings.
	 */
	public PDFExportSettings getPDFExportSettings()
	{
		return pdfExportSettingsDialog;
	}
}

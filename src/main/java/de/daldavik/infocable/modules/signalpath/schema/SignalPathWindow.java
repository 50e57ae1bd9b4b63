/*
 * Shows a LayoutView as the only centre content of a window built on IfcaWindow, with the signal
 * path icon in two sizes. It also adds a start ribbon task whose layout band holds one button that
 * refreshes that view. The constructor hands the view's database to the base class, keeps the
 * view, and only then lays it out in init. Localized texts come from the signalpath resource
 * bundle next to SignalPathModule.
 */
package de.daldavik.infocable.modules.signalpath.schema;

import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.modules.IfcaWindow;
import de.daldavik.infocable.modules.signalpath.schema.single.SignalPathModule;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class SignalPathWindow extends IfcaWindow {
    private static final long serialVersionUID = -7561584445300707704L;
    
    protected static final ResourceBundle SPRESOURCE = 
            ResourceBundle.getBundle(FileUtil.getPackagePath(SignalPathModule.class.getName()) + "/signalpath");
    
    /**
     * Built once when the class loads and shared by every window; it holds the small icon first,
     * then the large one.
     */
    public static final ArrayList<Image> iconImages = createIconImages();
    
    private RibbonAction cmdLayout;
    
    private final LayoutView layoutView;

    /**
     * layoutView must not be null, since its database is read for the base constructor before any
     * field is set.
     */
    public SignalPathWindow(LayoutView layoutView) {
        super("SignalPath", layoutView.getDatabase());
        this.layoutView = layoutView;
        
        init();
    }
    
    private void init() {
        setIconImages(iconImages);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(layoutView, BorderLayout.CENTER);
    }
    
    static ArrayList<Image> createIconImages() {
        ArrayList<Image> images = new ArrayList<>(2);
        images.add(ImgUtil.getImage(IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL)));
        images.add(ImgUtil.getImage(IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.LARGE)));
        return images;
    }
    
    protected RibbonBand createLayoutBand(RibbonTask rt) {
        // Each call builds a new action and overwrites this field; its button refreshes the same
        // view this window shows.
        cmdLayout = new RibbonAction(SPRESOURCE.getString("6ba541b3-1422-4956-bf5e-5b265931d4f1"),
                    ImgUtil.createIcon("rotate.svg", ImgSize.SMALL.getSize()),
                    ImgUtil.createIcon("rotate.svg", ImgSize.LARGE.getSize()),
                    SPRESOURCE.getString("fb6352b8-81d5-4ac6-a1fc-2ebf1f72a950"));
        cmdLayout.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                layoutView.refresh(false);
                
            }
        });
        RibbonBand rb = rt.getBand(SPRESOURCE.getString("89cd2f66-3150-48d6-a937-bf5c06b3bd46"),true);
        
        RibbonButton btn = new RibbonButton(cmdLayout);
        rb.add(btn);
        return rb;        
    }

    @Override
    protected RibbonTask createStartRibbonTask() {
        // Looks up the start task by its localized name and fills it with the layout band before
        // handing it to the base class.
        RibbonTask rt = getRibbon().getTask(SPRESOURCE.getString("841c95da-547a-4f04-8dba-ac927545be01"),true);
        createLayoutBand(rt);
        return rt;
    }

    
}

/*
 * Shows the patch assistant's creation progress in a simple progress dialog. The static method
 * returns a listener that owns one factory instance. Building that instance opens the dialog at 0
 * percent with a title formatted from the model root's name. Start and step callbacks update
 * subtitle and percent; afterCreation and interrupted cancel the dialog.
 */
package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;

public class PatchAssistentProgressListenerFactory {

    private final Progress progress;
    private final int numLoaderTasks;
    private double tasksDone = 0;

    private PatchAssistentProgressListenerFactory(SceneObject modelRoot, int numLoaderTasks) {
        this.numLoaderTasks = numLoaderTasks;
        progress = ProgressObserver.getInstance().createSimpleProgress();
        progress.setTitle(createTitle(modelRoot));
        progress.show(0);
    }

    private String createTitle(SceneObject userModelRoot) {
        return String.format(ResourceBundlePath.RESOURCE.getString("6f3f9a7f-3c00-4a7a-bbcd-c2b601242a26"), userModelRoot.getName());
    }

    public static PatchAssistentProgressListener createPatchassistentCreationListener(SceneObject userModelRoot, int numLoaderTask) {

        return new PatchAssistentProgressListener() {
            // Each listener creates its own delegate, so every call to
            // createPatchassistentCreationListener opens a new dialog with its own step count.
            private final PatchAssistentProgressListenerFactory delegate = new PatchAssistentProgressListenerFactory(userModelRoot, numLoaderTask);

            @Override
            public void creationStart(String subTitle) {
                delegate.creationStart(subTitle);
            }

            @Override
            public void creationStepDone(String subTitle) throws InterruptedException {
                delegate.creationStepDone(subTitle);
            }

            @Override
            public void afterCreation(String subTitle) throws InterruptedException {
                cancelProgress();
            }

            @Override
            public void interrupted() {
                cancelProgress();
            }

            private void cancelProgress() {
                delegate.progress.cancel();
            }
        };
    }



    private void creationStart(String subTitle) {
        // Shows progress without counting a step: with 4 tasks and 1 done this shows 25. tasksDone
        // is a double, so the division is not cut to an integer.
        double percent = tasksDone / numLoaderTasks * 100;
        progress.setSubTitle(subTitle);
        progress.show((int) percent);
    }

    private void creationStepDone(String subTitle) {
        // Counts the step before dividing: with 4 tasks the steps show 25, 50, 75, 100. With 0
        // tasks the double division gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE.
        double percent = ++tasksDone / numLoaderTasks * 100;
        progress.setSubTitle(subTitle);
        progress.show((int) percent);
    }

}

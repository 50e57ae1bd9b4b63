/*
 * Lists the four port-name actions. Each carries a stored int value and a resource key that
 * getName resolves to display text. getByValue maps a stored int back to its constant.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen.model;

import de.daldavik.core.util.FileUtil;

import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Action for port names: no change, right to left, left to right or swap names.
 */
public enum PortNameAction {
    NOCHANGE(1,"e8612980-9a21-43dd-8aae-e4339bce7d73"),
    RIGHT2LEFT(2,"188dac16-4551-4a61-9c8d-7c9f445072de"),
    LEFT2RIGHT(3,"a32d7e3f-97f9-4bbb-b02f-b04cdafcb4f1"),
    SWAP(4,"2c774651-073f-4090-b0cc-59447d0c5560");
    
    /**
     * The bundle is loaded from res/data under this enum's package path.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PortNameAction.class.getName()) + "/res/data");
    private final String key;
    private final int value;
	
    PortNameAction( int value, String key ) {
        this.key = key;
        this.value = value;
    }

	
	/**
	 * @return name
	 */
	public String getName() {
		return RESOURCE.getString(key);
	}

	public static PortNameAction getByValue( int value ) {
		// Finds the constant by its int value, for example 3 gives LEFT2RIGHT, and returns null
		// for unknown values such as 7.
		return Arrays.stream(values()).filter((p) -> p.value == value).findFirst().orElse(null);
	}
	
}

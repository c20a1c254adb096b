// Stands in for the AppBrain SDK's ad placement ids; ad services are not rebuilt.
package com.appbrain;

public enum AdId {
	HOME_SCREEN
}

package unnamed;

/**
 * Stand-in for the dialog library's button names (see AppDialog).
 */
public enum DialogButton {
	POSITIVE, NEGATIVE
}

package com.FenvaTo.flashlight.util;

import com.FenvaTo.flashlight.callbacks.DialogListener;

public abstract class AbstractDialogListener implements DialogListener {
}

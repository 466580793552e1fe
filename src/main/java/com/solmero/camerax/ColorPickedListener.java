package com.solmero.camerax;

import yuku.ambilwarna.AmbilWarnaDialog;

final class ColorPickedListener
  implements AmbilWarnaDialog.OnAmbilWarnaListener
{
  final ColorPickerClickListener owner;

  ColorPickedListener(ColorPickerClickListener paramColorPickerClickListener)
  {
    this.owner = paramColorPickerClickListener;
  }

  @Override
  public final void onOk(AmbilWarnaDialog dialog, int paramInt)
  {
    // Only the in-memory setting changes; nothing here saves cameraSettings.
    this.owner.activity.cameraSettings.superimposeColor = paramInt;
  }

  @Override
  public final void onCancel(AmbilWarnaDialog dialog)
  {
  }
}

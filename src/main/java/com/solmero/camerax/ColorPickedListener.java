/*
 * Receives the color picker's result. Ok stores the chosen color as the superimpose color in
 * cameraSettings; Cancel leaves that color unchanged.
 */
package com.solmero.camerax;

import yuku.ambilwarna.AmbilWarnaDialog;

final class ColorPickedListener
  implements AmbilWarnaDialog.OnAmbilWarnaListener
{
  final ColorPickerClickListener owner;

  ColorPickedListener(ColorPickerClickListener owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onOk(AmbilWarnaDialog dialog, int color)
  {
    this.owner.activity.cameraSettings.superimposeColor = color;
  }

  @Override
  public final void onCancel(AmbilWarnaDialog dialog)
  {
  }
}

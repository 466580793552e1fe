package com.solmero.camerax;

final class ColorPickedListener
  implements yuku.ambilwarna.h
{
  final ColorPickerClickListener owner;

  ColorPickedListener(ColorPickerClickListener paramColorPickerClickListener)
  {
    this.owner = paramColorPickerClickListener;
  }

  @Override
  public final void a(int paramInt)
  {
    // Only the in-memory setting changes; nothing here saves cameraSettings.
    this.owner.activity.cameraSettings.superimposeColor = paramInt;
  }
}

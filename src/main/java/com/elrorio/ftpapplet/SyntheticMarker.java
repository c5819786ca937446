package com.elrorio.ftpapplet;

// Marker parameter type for the package-private constructors of EditorActionListener,
// ClipboardActionListener and InputKeyHandler.
class SyntheticMarker
{
}

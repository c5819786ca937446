package com.elrorio.ftpapplet;

// Marker parameter type for the package-private EditorActionListener constructor.
class SyntheticMarker
{
}

package com.elrorio.filetransfer;

// Marker parameter type for the package-private constructors of FileTransferClient's helpers.
class SyntheticMarker
{
}

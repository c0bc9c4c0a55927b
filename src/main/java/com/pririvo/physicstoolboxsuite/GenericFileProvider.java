package com.pririvo.physicstoolboxsuite;

import androidx.core.content.FileProvider;

/**
 * File provider that maps files on the device to content URIs for sharing.
 */
public class GenericFileProvider extends FileProvider {
}

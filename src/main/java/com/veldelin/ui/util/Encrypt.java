package com.veldelin.ui.util;

/** Placeholder the download services create; files are encrypted by ASEncrypt. */
public class Encrypt {
}

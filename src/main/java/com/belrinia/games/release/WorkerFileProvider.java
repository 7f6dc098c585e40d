/*
 * Adds nothing to FileProvider and inherits all of its content-sharing behaviour.
 */
package com.belrinia.games.release;

import androidx.core.content.FileProvider;

public class WorkerFileProvider extends FileProvider {
}

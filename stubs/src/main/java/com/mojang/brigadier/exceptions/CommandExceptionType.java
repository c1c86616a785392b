// Stand-in for the host (Brigadier), not the real API.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}

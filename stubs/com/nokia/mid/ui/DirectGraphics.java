// Stand-in for the Nokia UI API, which no registry serves: the type the game holds. The game
// calls none of its members.
package com.nokia.mid.ui;

/**
 * Has no members, unlike Nokia's interface, which declares drawing methods.
 */
public interface DirectGraphics {
}

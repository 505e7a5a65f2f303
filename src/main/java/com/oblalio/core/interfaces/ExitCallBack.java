/*
 * Receives the outcome of IUnionSdk.exit: one method for leaving the game, one for staying in it.
 */
package com.oblalio.core.interfaces;

public interface ExitCallBack {

    void onExitGame();

    void onContinueGame();
}

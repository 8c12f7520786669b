/*
 * Clears the panel status by writing an empty string to panelHelper.statusFlow.
 */
package app.panel

internal suspend fun clearTitle(panelHelper: PanelHelper){
    panelHelper.statusFlow.value = ""
}

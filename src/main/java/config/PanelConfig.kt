package config

/** Held by the panel, never read. */
class PanelConfig

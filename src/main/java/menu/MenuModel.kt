package menu

/**
 * A menu whose items a MenuCallback receives.
 */
interface MenuModel

/*
 * Gives the folder case of DrararenListItem the shorter name FolderItem.
 */
package app.drararen.model

import app.bravero.FolderInfo

typealias FolderItem = DrararenListItem.FolderItem

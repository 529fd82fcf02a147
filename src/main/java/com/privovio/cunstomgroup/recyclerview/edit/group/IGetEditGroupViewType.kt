/*
 * Exposes one Int, viewResource, supplied per edit-group view type.
 */
package com.privovio.cunstomgroup.recyclerview.edit.group

interface IGetEditGroupViewType {
    val viewResource: Int
}

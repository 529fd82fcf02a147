/*
 * Lists channel categories, each tied to a fixed Int in value that does not follow the constant's
 * ordinal.
 */
package com.privovio.kotlinbackendlib.Variable

enum class ChannelCategory(val value: Int) {
    ALL(0),
    PEOPLE(101),
    SIGNAL(601),
    FAVORITE(6),
    FINANCE(1),
    ENTERTAINMENT(2),
    TECHNOLOGY(4),
    FOOD(8),
    LEISURE(32),
    NEWS(64),
    TRAVEL(128),
    SPORT(256),
    POLITICAL(512),
    OTHER(16)
}

/*
 * Groups the numeric enums used by chat-room code, with each constant holding its wire integer in
 * value. Every enum has a fromInt companion that scans values() in order and returns the first
 * constant whose value matches. The fallbacks differ: ResponseCode and MessageType return their
 * None constant for an unknown number, while the other enums return null, so callers of those must
 * handle a nullable result.
 */
package com.privovio.kotlinbackendlib.Variable

class CMTalkEnumeration {

    /**
     * Numbers run from 1 to 7 with no zero constant, so fromInt(0) returns null.
     */
    enum class RequestRoomType (val value: Int) {
        Vip(1),
        CreateByMe(2),
        Joined(3),
        Official(4),
        Applying(5),
        Live(6),
        Bot(7);

        companion object {
            fun fromInt(value: Int): RequestRoomType? {
                for (it in RequestRoomType.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    /**
     * Any code outside 0 to 10, such as 11, resolves to None, the same constant used for 0, so an
     * unknown code and an explicit 0 look the same after fromInt.
     */
    enum class ResponseCode (val value: Int) {
        None(0),
        Normal(1),
        NoChatRoom(2),
        GetAuthErr(3),
        NoProctAuth(4),
        GetNewIdErr(5),
        ChatRoomDisband(6),
        ParameterErr(7),
        WriteDbErr(8),
        RejectForVerify(9),
        RejectForBlackList(10);
        companion object {
            fun fromInt(value: Int): ResponseCode {
                for (it in ResponseCode.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return None
            }
        }
    }

    /**
     * NotApply has the value 0, yet fromInt returns null rather than NotApply for an unknown
     * number such as 4.
     */
    enum class ApplyStatus (val value : Int) {
        NotApply(0),
        Verifying(1),
        VerifyPass(2),
        VerifyFail(3);

        companion object {
            fun fromInt(value: Int): ApplyStatus? {
                for (it in ApplyStatus.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    /**
     * An unknown type such as 7 falls back to None instead of null.
     */
    enum class MessageType (val value : Int) {
        None(0),
        Text(1),
        Image(2),
        Invited(3),
        Sticker(4),
        Brokerage(5),
        News(6);
        companion object {
            fun fromInt(value: Int): MessageType {
                for (it in MessageType.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return None
            }
        }
    }

    /**
     * UnReadLine and Date have the values 3 and 4 here but 2 and 3 in MessageInfoType, so each
     * number must be resolved through its own enum.
     */
    enum class MessageTemplate (val value : Int) {
        None(0),
        SelfMessage(1),
        OtherMessage(2),
        UnReadLine(3),
        Date(4);
        companion object {
            fun fromInt(value: Int): MessageTemplate? {
                for (it in MessageTemplate.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    enum class MessageInfoType (val value : Int) {
        None(0),
        Message(1),
        UnReadLine(2),
        Date(3);
        companion object {
            fun fromInt(value: Int): MessageInfoType? {
                for (it in MessageInfoType.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    /**
     * fromInt returns null for any number outside 0 to 4, even though a None constant exists for
     * 0.
     */
    enum class SpeakerType (val value : Int) {
        None(0),
        Other(1),
        Manager(2),
        Self(3),
        Leave(4);
        companion object {
            fun fromInt(value: Int): SpeakerType? {
                for (it in SpeakerType.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

    /**
     * Live and Bot have the values 1 and 5 here but 6 and 7 in RequestRoomType, so the same name
     * does not mean the same number in both enums.
     */
    enum class RoomListTabType(val value: Int) {
        Live(1),
        Pro(2),
        My(3),
        Hot(4),
        Bot(5);
        companion object {
            fun fromInt(value: Int): RoomListTabType? {
                for (it in RoomListTabType.values()) {
                    if (it.value == value) {
                        return it
                    }
                }
                return null
            }
        }
    }

}

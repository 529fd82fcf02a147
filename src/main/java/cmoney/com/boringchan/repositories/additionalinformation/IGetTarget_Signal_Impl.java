/*
 * Returns a Signal's channel id as its target; the cast throws ClassCastException for any other
 * message type.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.datamanager.IGetTarget;
import com.privovio.additionalinformation.model.vo.ChannelEvent;

public final class IGetTarget_Signal_Impl implements IGetTarget {
    @Override
    public String getTarget(ChannelEvent.Message.Base vModel) {
        return ((Signal) vModel).getChannelId();
    }
}

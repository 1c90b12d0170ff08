/*
 * BPEL Java embedding step that hands all its work to
 * EmbeddedAssistant.completeIntervalReadResults, passing itself as the only argument.
 */
package daldalor.jobrunner.meterreadintervalcompletion;

import com.collaxa.cube.engine.ext.bpel.v1.nodes.BPELXExecLet;
import com.oracle.bpel.client.BPELFault;
import com.norritec.d7.soa.test.EmbeddedAssistant;

public class ExecLetBxExe0 extends BPELXExecLet
{
    public ExecLetBxExe0()
    {
        super();
    }

    @Override
	public void execute() throws BPELFault
    {
    	EmbeddedAssistant.completeIntervalReadResults(this);
    }
}

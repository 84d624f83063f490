package zenratia.sim;

import com.simsilica.es.EntityId;

import java.util.List;

/**
 *  A system that reports on its state and on the entities it manages.
 *
 */
public interface DiagnosticsProducer {

    public String getDiagnostics();

    /**
     * One line per fact about the entity. AgentSystemTest expects "No agent for:" plus the id when
     * the entity is not an agent.
     */
    public List<String> getDiagnostics( EntityId entityId );
}

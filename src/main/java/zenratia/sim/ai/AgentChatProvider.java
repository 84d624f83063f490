package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.net.server.ChatHostedService;

/**
 *  Posts what an agent says to the chat, under a name for the agent.
 *
 */
public class AgentChatProvider {

    private final EntityId entityId;
    private final ChatHostedService chatService;

    public AgentChatProvider( EntityId entityId, ChatHostedService chatService ) {
        this.entityId = entityId;
        this.chatService = chatService;
    }

    /**
     * The sender name is "Agent#" plus the numeric id, e.g. "Agent#42".
     */
    public void say( String text ) {
        // No client connection posts it, hence the -1.
        chatService.postMessage(-1, "Agent#" + entityId.getId(), text);
    }
}

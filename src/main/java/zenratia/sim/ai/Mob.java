package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

/**
 *  A body as a brain sees it.
 *
 */
public class Mob {

    /**
     * Holds the body itself, so id and location always reflect its current state.
     */
    private final RigidBody<EntityId,MBlockShape> body;

    public Mob( RigidBody<EntityId,MBlockShape> body ) {
        this.body = body;
    }

    public EntityId getId() {
        return body.id;
    }

    /**
     * The body's own position, so it follows the body as it moves.
     */
    public Vec3d getLocation() {
        return body.position;
    }

    @Override
    public String toString() {
        return "Mob[" + body + "]";
    }
}

/*
 * Static helpers that install preset behavior on a Brain by registering signal handlers, plus
 * periodic signal generators in the Gaefen preset. Each handler turns a signal into a Reaction
 * that wraps a Behavior, or into null when nothing should start. The idle handlers roll
 * Math.random to choose between standing still, wandering, or walking to a home property. Each
 * choice is bounded by Behaviors.limited or by a doWhile condition. The Gaefen preset keeps hunger
 * and loneliness as brain properties: the generators raise them and fire Hungry or Lonely past a
 * threshold, while eating and meeting nearby bodies bring them back down.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Defines some preset brains for specific behaviors.
 *
 */
public class BrainConfigurations {

    static Logger log = LoggerFactory.getLogger(BrainConfigurations.class);

    public BrainConfigurations() {
    }
    
    /**
     * About 35% of idle signals make the butterfly sit still for an idleTime between 1 and 4; the
     * rest wander in fly mode at a speed scaled by 0.25 for 2 to 5.
     */
    public static void configureButterfly( Brain target ) {
        
        // Configure the butterfly for IDLE
        target.onSignal( Signal.IDLE, (brain,signal)->{
            // For example, a roll of 0.2 and a second random of 0.5 give a still period of 1 + 0.5
            // * 3 = 2.5.
            double roll = Math.random();
            if( roll < 0.35 ) {
                double idleTime = 1 + Math.random() * 3;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( "Idle:" + idleTime );
            } else {
                double idleTime = 2 + Math.random() * 3;
                return new Reaction( Behaviors.limited( Behaviors.fly(
                                        Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4, 1, 0.5), 0.25))), idleTime ) )
                                .debugName( "Wander:" + idleTime );
            }
        });
    }
    
    /**
     * The dog handles Talk, TalkStop, Pet, EnteredView and IDLE; Talk and Pet resolve a mob from
     * the signal value, while EnteredView expects a RigidBody as its value.
     */
    public static void configureDog( Brain target ) {
    
        target.onSignal( "Talk", (brain,signal)->{
            // When the signal value cannot be resolved to a mob, returning null means no reaction
            // starts.
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( new TalkBehavior( mob, "Idle2", 20 ) )
                        .debugName( "Talk:" + signal.getValue() );
            }
            return null;
        });
        
        target.onSignal( "TalkStop", (brain,signal)->{
            // TalkStop only removes a converser from a TalkBehavior that is already running; any
            // other current behavior is left as it is.
            Behavior currentBehavior = brain.getCurrentBehavior();
            if( currentBehavior instanceof TalkBehavior ) {
                ((TalkBehavior)currentBehavior).removeConverser( signal.getValue() );
            }           
            return null;
        });

        target.onSignal( "Pet", (brain,signal)->{
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                // Petting makes the dog follow the resolved mob, with the whole follow capped by a
                // limit of 20.
                return new Reaction( Behaviors.limited( new FollowBehavior( mob, "Idle2" ), 20 ) )
                        .debugName( "Follow:" + signal.getValue() );
            }
            return null;
        });
        
        target.onSignal( "EnteredView", (brain,signal)->{
            log.info("Dog signal:" + signal );
            RigidBody<EntityId,MBlockShape> body = signal.getValue();
            
            //  Only follow around the guy if we haven't already been with 
            //  him in last 30 seconds or so.
            if( brain.refreshShortTermMemory("friends", body.id, 30) ) {
                log.info("Already greeted:" + body.id);
                return null;
            }
        
            Mob mob = brain.getMob(body.id);
            if( mob == null ) {
                return null;
            }
            // The dog follows the mob until it is within distance 1, capped at 20 overall; onDone
            // barks and stores the body in friends memory for 30, and the check above then reads
            // that memory.
            return new Reaction( Behaviors.limited( Behaviors.doWhile(new FollowBehavior( mob, "Idle2" ),
                                                                      (b)->{
                                                                            // Follow until we are close enough
                                                                            double distSq = b.getAgent().getLocation().distanceSq(mob.getLocation());
                                                                            // The comparison uses squared distance, so a
                                                                            // threshold of 1 is also a distance of 1, and no
                                                                            // square root is needed.
                                                                            return distSq > 1; // *some* range
                                                                      })
                                                       .onDone((b)->{b.say("** Woof! **");
                                                                     b.addShortTermMemory("friends", body.id, 30 );
                                                                    } ), 
                                                    20 ) )
                    .debugName( "Meet:" + body.id );
        });
        
        target.onSignal( Signal.IDLE, (brain,signal)->{
            // Without a home property the dog only rests for 0 to 2, whatever the roll.
            Vec3d home = brain.getProperty("home", null);
            if( home == null ) {
                // Just rest until it's time to go home
                double idleTime = Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( "No home" );            
            }
            
            // A roll below 0.5 rests for 1 to 3, a roll from 0.5 to 0.75 heads home, and the last
            // quarter wanders at half speed for 2 to 4; for example, a roll of 0.6 picks going
            // home.
            double roll = Math.random();
            if( roll < 0.5 ) {
                double idleTime = 1 + Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( "Idle:" + idleTime );
            } else if( roll < 0.75 ) {
                // Go home
                if( home.distanceSq(brain.getAgent().getLocation()) > 1 ) {                
                    // The dog arrives at half speed and stops once within distance 1 of home or
                    // after the limit of 10, whichever comes first.
                    return new Reaction( Behaviors.limited(Behaviors.doWhile( 
                                                               Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.arrive(brain.getAgent(), home, 0.5), 0.5)), 
                                                                   (b)->{
                                                                       double distSq = b.getAgent().getLocation().distanceSq(home);
                                                                       return distSq > 1;
                                                                   }),                                                        
                                                             10) )
                            .debugName( "Go home" );
                }
                return null;
            } else {
                double idleTime = 2 + Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4, 1, 0.5), 0.5)), idleTime ) )
                        .debugName( "Wander:" + idleTime );
            }
        });        
        
    }
    
    /**
     * The NPC matches the dog's Talk, TalkStop and IDLE handling, but uses the Idle action name,
     * rests of 0 to 2, and quarter-speed wandering and homing.
     */
    public static void configureNpc( Brain target ) {
        
        target.onSignal( "Talk", (brain,signal)->{
            log.info("NPC signal:" + signal );
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( new TalkBehavior( mob, "Idle", 20 ) )
                        .debugName( "Talk:" + signal.getValue() );
            }
            return null;
        });
        
        target.onSignal( "TalkStop", (brain,signal)->{
            Behavior currentBehavior = brain.getCurrentBehavior();
            if( currentBehavior instanceof TalkBehavior ) {
                ((TalkBehavior)currentBehavior).removeConverser( signal.getValue() );
            }           
            return null;
        });
    
        target.onSignal( Signal.IDLE, (brain,signal)->{
            Vec3d home = brain.getProperty("home", null);
            if( home == null ) {
                // Just rest until it's time to go home
                double idleTime = Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( "No home" );            
            }
            
            double roll = Math.random();
            if( roll < 0.5 ) {
                double idleTime = Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( "Idle:" + idleTime );
            } else if( roll < 0.75 ) {
                // Go home
                if( home.distanceSq(brain.getAgent().getLocation()) > 1 ) {
                    // Unlike the dog, no distance condition ends this walk early; only the limit
                    // of 10 bounds it.
                    return new Reaction( Behaviors.limited(
                                    Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.arrive(brain.getAgent(), home, 0.5), 0.25)), 
                                        10) )
                            .debugName( "Go home" );
                }
                return null;
            } else {
                double idleTime = 2 + Math.random() * 2;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4, 1, 0.5), 0.25)), idleTime ) )
                        .debugName( "Wander:" + idleTime );
            }
        });        
        
    }

    public static void configureGaefen( Brain target ) {
    
        // One eat behavior instance is shared by both the Hungry and idle reactions; onStart
        // switches the agent's default action to Eat and sets zero steering.
        Behavior eat = new AbstractBehavior() {
            
            @Override
            protected void onStart( Brain brain ) {
                brain.getAgent().setDefaultAction("Eat");
                brain.getAgent().setSteering(SteeringPrimitives.constant(0, 0, 0));
            }
            
            @Override
            public boolean update( long frameTime, double step ) {
                // Hunger falls by 5 times step, and eating continues while hunger stays above 0;
                // for example, hunger 12 with step 0.5 goes 9.5, 7, 4.5, 2, -0.5 and ends on the
                // fifth update.
                double hunger = getBrain().adjustProperty("hunger", -step * 5);
                return hunger > 0;
            }            
        };
        
        // On each interval tick hunger grows by step, and every tick with hunger above 60 fires
        // Hungry again until eating brings it down.
        target.addSignalGenerator(SignalGenerators.interval(1, (brain, frame, step)->{
                double hunger = brain.adjustProperty("hunger", step);
                if( hunger > 60 ) {
                    brain.signal(new Signal("Hungry"));
                }
            }));
            
        target.addSignalGenerator(SignalGenerators.interval(5, (brain, frame, step)->{
                // An empty near query raises lonely by step and fires Lonely on each check past
                // 25; any near body resets lonely to 0, and that reset is what ends the flock
                // behavior below.
                List<RigidBody<EntityId,MBlockShape>> bodies = brain.getAgent().queryNearBodies();
                if( bodies.isEmpty() ) {
                    log.info(brain.getAgent().getEntityId() + " is getting lonelier.");
                    double lonely = brain.adjustProperty("lonely", step);
                    if( lonely > 25 ) {
                        brain.signal(new Signal("Lonely"));
                    }
                } else {
                    // lonely is reset and logged only when it is nonzero, so a steady crowd does
                    // not log on every check.
                    if( brain.getProperty("lonely", 0.0) > 0 ) {
                        log.info(brain.getAgent().getEntityId() + " found buddies.");
                        brain.setProperty("lonely", 0.0);
                    }
                }
            }));

        
        target.onSignal( "Hungry", (brain,signal)->{
            return new Reaction("Eating", eat );
        } );
        
        target.onSignal( "Pet", (brain,signal)->{
            log.info("Dog signal:" + signal );
            Mob mob = brain.getMob(signal.getValue());
            if( mob != null ) {
                return new Reaction( Behaviors.limited( new FollowBehavior( mob, "Idle" ), 20 ) )
                        .debugName( "Follow:" + signal.getValue() );
            }
            return null;
        });
        
        target.onSignal( Signal.IDLE, (brain,signal)->{            
            
            // Hunger above 10 turns idle time into eating time, well before the 60 that fires
            // Hungry.
            double hunger = brain.getProperty("hunger", 0.0);
            if( hunger > 10 ) {
                return new Reaction( "Idle Eating", eat );   
            } 
            // A roll below 0.75 wanders at quarter speed for 2 to 6, otherwise the Gaefen sits
            // still for 1 to 4; for example, a roll of 0.8 with a second random of 0.5 sits for
            // 2.5.
            double roll = Math.random();
            if( roll < 0.75 ) {
                double idleTime = 2 + Math.random() * 4;
                return new Reaction( Behaviors.limited( 
                                             Behaviors.constant("Idle", SteeringPrimitives.scaleSpeed(SteeringPrimitives.wander(4, 1, 0.5), 0.25)), 
                                             idleTime ) )
                            .debugName( String.format("Idle:%.2f", idleTime) );
            } else {
                double idleTime = 1 + Math.random() * 3;
                return new Reaction( Behaviors.limited( Behaviors.constant("Idle", SteeringPrimitives.constant(0, 0, 0)), idleTime ) )
                        .debugName( String.format("Sit still:%.2f", idleTime) );
            }
        });
        
        target.onSignal("Lonely", (brain,signal)->{
            
            // The search uses the far set, because Lonely only fires after the near set came up
            // empty; the loop keeps the body with the smallest squared distance, and an empty set
            // leaves closest null.
            List<RigidBody<EntityId,MBlockShape>> bodies = brain.getAgent().queryFarBodies();
            
            // See who we are closest to
            double minDistSq = Double.POSITIVE_INFINITY;
            RigidBody<EntityId,MBlockShape> closest = null;
            for( RigidBody<EntityId,MBlockShape> body : bodies ) {
                double distSq = body.position.distanceSq(brain.getAgent().getLocation());
                if( distSq < minDistSq ) { 
                    closest = body;
                    minDistSq = distSq;
                }
            }
            log.info("*** Closest:" + closest);
            if( closest != null ) {
                Mob mob = brain.getMob(closest.id);
                if( mob != null ) {
                    log.info("Flock to:" + mob);
                    // The Gaefen follows the closest mob for at most 20 while lonely is nonzero
                    // and the mob stays within far range; the generator setting lonely to 0 on
                    // finding a near body ends a successful flock.
                    return new Reaction( Behaviors.limited( Behaviors.doWhile(new FollowBehavior( mob, "Idle" ),
                                                                              (b)->{
                                                              // Follow until lonely goes to zero... meaning
                                                              // we found buddies.
                                                              double lonely = b.getProperty("lonely", 0.0);
                                                              if( lonely == 0.0 ) {
                                                                  log.info("Not lonely anymore.");
                                                                  return false;
                                                              }
                                                              if( !b.getAgent().isInFarRange(mob.getLocation()) ) {
                                                                  // lose track
                                                                  log.info("Too far to know about.");
                                                                  return false;
                                                              }
                                       
                                                              return true;
                                                          }
                                                                      ), 
                                                            20 ) )
                            .debugName( "Flock to:" + closest.id );
                }
            } else {
                log.info("No one to flock to.");
            }
            return null;
        });
        
        target.onSignal( "EnteredSpace", (brain,signal)->{
            // Only RigidBody values are handled; any other signal value gives no reaction.
            if( !(signal.getValue() instanceof RigidBody) ) {
                return null;
            }
            RigidBody<EntityId,MBlockShape> body = signal.getValue();
            // A body of the Gaefen's own type gets a coo and no reaction, and is never judged by
            // its speed.
            if( brain.isSameType(body.id) ) {
                brain.say( "** Coo **" );
                return null;
            }
            double speedSq = body.getLinearVelocity().lengthSq();
            log.info(brain.getEntityId() + " sees:" + body.id + " moving at:" + speedSq + " m/s");
            // speedSq is the squared velocity, so the threshold of 4 makes the Gaefen flee from
            // anything moving faster than 2.
            if( speedSq > 4 ) {
                // Run away
                brain.say( "** Squawk **" );
                Mob mob = brain.getMob(body.id);
                return new Reaction( new PrimtiveFleeBehavior(mob, "Idle", 4) )
                        .debugName( "Fleeing:" + body.id );
            }
            return null;
        });
    }
    
}

/*
 * Keeps the camera's position, rotation angles and offset as plain integers and builds them into
 * the inherited viewTrans matrix only when update runs. The setters, translate and rotate change
 * fields alone, so the matrix and getPosition stay stale until the next update.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Camera extends RenderState {
	private AffineTrans translation = new AffineTrans();
	private AffineTrans rotation = new AffineTrans();

	public int rotX, rotY;
	private int rotZ;
	private int posX, posY;
	private int posZ = 0;
	private int offsetX, offsetY;
	private int offsetZ;
	
	public Camera(int width, int height) {
		super(10, 32767, 1024, width, height);

		this.posY = 0;
	    this.posX = 0;
	    this.rotZ = 0;
	    this.rotY = 0;	    
	    this.rotX = 0;
	    this.offsetZ = 0;
	    this.offsetY = 0;
	    this.offsetX = 0;		
	}

	/**
	 * Fills the caller's vector from the translation column of the last built matrix rather than
	 * from posX/posY/posZ, so the result includes rotation and offset.
	 */
	public final Vector3D getPosition(Vector3D v) {
		v.set(viewTrans.m03, viewTrans.m13, viewTrans.m23);
		return v;
	}
	
	public final void setPosition(int x, int y, int z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}
	
	public final void setRotation(int pitch, int yaw, int roll) {
		this.rotX = pitch;
		this.rotY = yaw;
		this.rotZ = roll;
	}
	
	public final void translate(int x, int y, int z) {
		this.posX += x;
		this.posY += y;
		this.posZ += z;
	}
	
	public final void rotate(int pitch, int yaw, int roll) {
		this.rotX += pitch;
		this.rotY += yaw;
		this.rotZ += roll;
	}
	
	public final void setOffset(int x, int y, int z) {
		this.offsetX = x;
		this.offsetY = y;
		this.offsetZ = z;
	}

    /**
     * Negates position and angles to invert the camera pose; the Z, X, then Y rotations are
     * multiplied onto translation in that order, and reordering them changes the view.
     */
    private void updateMatrix() {
        translation.setIdentity();
        translation.m03 = -posX;
        translation.m13 = -posY;
        translation.m23 = -posZ;
            	           	       	                             	                
        rotation.setIdentity();

    	rotation.rotationZ(-rotZ + 2048);
	    translation.mul(rotation);	    	       
      
	    rotation.rotationX(-rotX);
        translation.mul(rotation);
       
        rotation.rotationY(-rotY);
        translation.mul(rotation);
      
        // The rotation matrix is reused as a pure translation by the negated offset before the
        // final product.
        rotation.setIdentity();
        rotation.m03 = -offsetX;
        rotation.m13 = -offsetY;
        rotation.m23 = -offsetZ;
        
        viewTrans.mul(translation, rotation);    
    }
    
    public final void update(long ticks) {
    	this.updateMatrix();
    }
}

#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float FiberTension;

in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    float across = 1.0 - abs(texCoord0.y * 2.0 - 1.0);
    float pulse = 0.75 + 0.25 * sin(texCoord0.x * 40.0 - GameTime * 60.0);
    vec3 col = mix(vec3(1.0), vec3(1.0, 0.6, 0.5), clamp(FiberTension, 0.0, 1.0));
    float a = min(across * 1.5, 1.0) * pulse * 0.88;
    vec4 c = vec4(col, a) * vertexColor * ColorModulator;
    if (c.a < 0.01) discard;
    fragColor = c;
}

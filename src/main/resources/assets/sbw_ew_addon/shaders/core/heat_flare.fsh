#version 150

uniform vec4 ColorModulator;
uniform float GameTime;
uniform float FlareLife;
uniform float FlareIntensity;

in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
    float glow = clamp(1.0 - length(texCoord0 - 0.5) * 2.0, 0.0, 1.0);
    glow = glow * glow * FlareIntensity * (0.85 + 0.15 * sin(GameTime * 40.0));
    vec3 col = mix(vec3(1.0, 0.45, 0.1), vec3(1.0), clamp(glow * 0.6, 0.0, 1.0));
    float a = clamp(glow, 0.0, 1.0) * FlareLife;
    vec4 c = vec4(col, a) * vertexColor * ColorModulator;
    if (c.a < 0.01) discard;
    fragColor = c;
}
